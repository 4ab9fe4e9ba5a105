/*
 * A single static call builds a view intent for a fixed URI and starts it from the given activity.
 * The tests expect the home and More screens to produce the same action and data through it.
 */
package com.dratero.cartoonistfree;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store page of the paid edition. This is the free edition: the page only offers the
 * purchase, nothing is unlocked here.
 */
class PurchaseLauncher {
	/**
	 * Requires a live activity to start from. It returns nothing, so callers cannot tell whether
	 * anything opened.
	 */
	static void launch(Activity activity) {
		try {
			// Launch failures, such as no browser or store installed, are ignored.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://apps.example/paid"));
			activity.startActivity(intent);
		} catch(Exception e) {
		}
	}
}
