/*
 * Checks Verifier against a UserModel built from two reference waves, 100 and 60 high. A close
 * wave is accepted and a phase-shifted one refused. Acceptance grows the model only when extra
 * signatures are switched on, and a refused signature never changes it. The strictness level moves
 * where acceptance ends for the same signature.
 */
package com.samsung.recognitionengine;

import static org.junit.Assert.*;

import org.junit.Test;

public class VerifierTest {
	/** A wave of 40 points, its height, phase and a sideways shift given. */
	private static Signature wave(float height, float phase, float shift) {
		Signature s = new Signature();
		for (int i = 0; i < 40; i++) {
			// Odd points move sideways by shift. With a shift of 2, point 1 sits at x = 7 instead
			// of 5, while y follows the sine.
			s.add(i * 5 + (i % 2) * shift, height * (float) Math.sin(i * 0.3 + phase));
		}
		return s;
	}

	private static Verifier verifier() {
		UserModel model = new UserModel();
		model.add(wave(100, 0, 0));
		model.add(wave(60, 0, 0));
		return new Verifier(model);
	}

	@Test
	public void acceptsCloseSignatureRefusesOther() {
		Verifier v = verifier();
		assertTrue(v.isAuthentic(wave(60, 0, 2)));
		// A phase of 3 changes the wave's shape, so the test expects this to fail at every
		// setting.
		assertFalse(v.isAuthentic(wave(100, 3, 0)));
		assertFalse(v.isModelChanged());
		assertEquals(2, v.getModel().size());
	}

	@Test
	public void acceptedSignatureJoinsModelWhenAsked() {
		Verifier v = verifier();
		v.setAddExtraSignatures(true);
		assertTrue(v.isAddExtraSignatures());
		assertFalse(v.isAuthentic(wave(100, 3, 0)));
		assertFalse(v.isModelChanged());
		// Only this accepted signature is added, raising the model from 2 to 3 and setting the
		// changed flag.
		assertTrue(v.isAuthentic(wave(100, 0, 2)));
		assertTrue(v.isModelChanged());
		assertEquals(3, v.getModel().size());
		v.setAddExtraSignaturesToFullModel(true);
		assertTrue(v.isAddExtraSignaturesToFullModel());
	}

	@Test
	public void strictnessDecides() {
		Verifier v = verifier();
		// A phase of 0.3 equals one sample step of i*0.3, which the test expects to pass at LOW
		// and fail at HIGH.
		Signature loose = wave(100, 0.3f, 0);
		v.setStrictnessLevel(StrictnessLevel.LOW);
		assertEquals(StrictnessLevel.LOW, v.getStrictnessLevel());
		assertTrue(v.isAuthentic(loose));
		v.setStrictnessLevel(StrictnessLevel.HIGH);
		assertEquals(StrictnessLevel.HIGH, v.getStrictnessLevel());
		assertFalse(v.isAuthentic(loose));
	}
}
