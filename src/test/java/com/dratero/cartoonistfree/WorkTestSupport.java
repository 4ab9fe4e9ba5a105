/*
 * Gives the WorkActivity tests one way to start the activity and wait out its loads and saves, by
 * polling the progress dialog field.
 */
package com.dratero.cartoonistfree;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * WorkActivity loads and saves on a worker thread that posts to the main looper and waits: this
 * idles the main looper until the progress dialog is gone, within a time bound.
 */
final class WorkTestSupport {
	static void awaitProgress(WorkActivity activity) throws InterruptedException {
		// Waits at most 20 s. The 5 ms sleep lets the worker thread run and post between idles.
		long end = System.currentTimeMillis() + 20000;
		while (activity.progressDialog != null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		// A last idle runs whatever the worker posted just before the dialog was cleared.
		shadowOf(Looper.getMainLooper()).idle();
		// The assertion fails with this message if the time bound ran out.
		assertNull("the progress dialog stays", activity.progressDialog);
	}

	/** Starts WorkActivity from the intent that MainActivity sends, and waits until it has loaded. */
	static ActivityController<WorkActivity> open(Intent intent) throws InterruptedException {
		// setup drives the activity through create, start and resume before the wait for its load
		// begins.
		ActivityController<WorkActivity> controller = Robolectric.buildActivity(WorkActivity.class, intent).setup();
		awaitProgress(controller.get());
		return controller;
	}
}
