/*
 * Drives the creation wizard with clicks and synthetic swipes. It checks which flipper page is on
 * screen, what result the wizard returns and how the home screen opens a drawing from that result.
 * Page 0 chooses the pane placement and page 1 the pane type. The tests expect the second page to
 * need a placement first, and the placement to survive recreation of the activity.
 */
package com.dratero.cartoonistfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreationWizardActivityTest {
	/**
	 * Returns 0 while the placement page shows and 1 once a placement has moved the flipper on.
	 */
	private static int page(Activity a) {
		return ((ViewFlipper) a.findViewById(R.id.viewFlipper)).getDisplayedChild();
	}

	/**
	 * Fakes a horizontal swipe by feeding a down event and an up event straight to the root's
	 * touch listener. from and to are fractions of the screen width, so on a 1000-pixel-wide
	 * screen 0.8 to 0.2 moves from x 800 to x 200, a swipe to the left.
	 */
	private static void swipe(Activity a, float from, float to) {
		View root = a.findViewById(R.id.root);
		float w = a.getResources().getDisplayMetrics().widthPixels;
		View.OnTouchListener l = shadowOf(root).getOnTouchListener();
		// Both events use time 0 and y 10, so only the horizontal distance separates them.
		l.onTouch(root, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from * w, 10, 0));
		l.onTouch(root, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to * w, 10, 0));
	}

	/**
	 * Runs the full path from home grid to wizard result to an opened drawing.
	 */
	@Test
	public void wizardResultOpensCartoonWithPaneFrames() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity home = shadowOf(main);
		home.clearNextStartedActivities();
		// View id 1 is the wizard cell of the home grid; MainActivityTest uses the same id.
		main.findViewById(1).performClick();
		ShadowActivity.IntentForResult started = home.getNextStartedActivityForResult();
		// The wizard is built from the exact intent home sent for a result, so it returns its
		// result to that request.
		Activity wizard = Robolectric.buildActivity(CreationWizardActivity.class, started.intent).setup().get();
		wizard.findViewById(R.id.pane_placement2).performClick();
		assertEquals(1, page(wizard));
		wizard.findViewById(R.id.pane_type4).performClick();
		// Picking a pane type ends the wizard at once, with no separate confirm step.
		assertTrue(wizard.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
		Intent data = shadowOf(wizard).getResultIntent();
		// Both extras default to 0 here, so a missing extra fails the check instead of matching by
		// chance.
		assertEquals(2, data.getIntExtra("PanePlacement", 0));
		assertEquals(4, data.getIntExtra("PaneType", 0));

		// Passing the result back to home makes home start the drawing screen, which is fetched
		// next.
		home.receiveResult(started.intent, Activity.RESULT_OK, data);
		Intent work = home.getNextStartedActivity();
		assertEquals(WorkActivity.class.getName(), work.getComponent().getClassName());
		ActivityController<WorkActivity> c = WorkTestSupport.open(work);
		LayerManager lm = c.get().layerManager;
		LayerPage first = lm.layers.get(0);
		// Pane type 4 is expected to yield four objects on the first layer. No undo history and an
		// unmodified manager mean these objects count as the starting state, not as edits.
		assertEquals(4, first.pageDoc.getObjectList().size());
		assertFalse(first.pageDoc.isUndoable());
		assertFalse(lm.isModified());
		c.pause().stop().destroy();
	}

	/**
	 * Checks that the page tabs and swipes need a placement, and that cancel ends the wizard.
	 */
	@Test
	public void pagesFlipOnlyWithPlacementAndCancel() {
		Activity w = Robolectric.setupActivity(CreationWizardActivity.class);
		// layoutNum1 and layoutNum2 jump to the first and second page. Before a placement is
		// chosen, the jump to page 1 only shows a toast.
		w.findViewById(R.id.layoutNum2).performClick();
		assertEquals(0, page(w));
		assertEquals(w.getString(R.string.select_pane_placement), ShadowToast.getTextOfLatestToast());
		// The toast is reset so that the next check proves the swipe raised its own toast.
		ShadowToast.reset();
		// A left swipe is refused in the same way while no placement is chosen.
		swipe(w, 0.8f, 0.2f);
		assertEquals(0, page(w));
		assertEquals(w.getString(R.string.select_pane_placement), ShadowToast.getTextOfLatestToast());

		w.findViewById(R.id.pane_placement1).performClick();
		assertEquals(1, page(w));
		swipe(w, 0.2f, 0.8f);
		assertEquals(0, page(w));
		// A move of 0.05 of the width is too short to count as a swipe, so the page stays; the
		// exact threshold is not tested.
		swipe(w, 0.5f, 0.45f);
		assertEquals(0, page(w));
		swipe(w, 0.8f, 0.2f);
		assertEquals(1, page(w));
		w.findViewById(R.id.layoutNum1).performClick();
		assertEquals(0, page(w));
		w.findViewById(R.id.layoutNum2).performClick();
		assertEquals(1, page(w));

		// Cancel finishes the wizard with RESULT_CANCELED, so home opens nothing.
		w.findViewById(R.id.cancel).performClick();
		assertTrue(w.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(w).getResultCode());
	}

	/**
	 * Checks that the chosen placement survives recreation of the activity.
	 */
	@Test
	public void placementSurvivesRecreation() {
		ActivityController<CreationWizardActivity> c = Robolectric.buildActivity(CreationWizardActivity.class).setup();
		c.get().findViewById(R.id.pane_placement3).performClick();
		// After recreate(), the new instance must still show page 1, and its result must carry
		// placement 3 from before recreation.
		Activity w = c.recreate().get();
		assertEquals(1, page(w));
		w.findViewById(R.id.pane_type5).performClick();
		assertEquals(3, shadowOf(w).getResultIntent().getIntExtra("PanePlacement", 0));
	}
}
