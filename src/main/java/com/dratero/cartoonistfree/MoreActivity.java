/*
 * Secondary screen with three actions: browse for more apps, share text through a chooser, or
 * start a purchase. A banner ad is loaded in onCreate and is paused, resumed and destroyed along
 * with the activity. A transition is set when the screen opens and another when it pauses.
 */
package com.dratero.cartoonistfree;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MoreActivity extends Activity implements View.OnClickListener {
	
	AdView adView;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.find_more_apps_button:
			// Launch failures, such as no app handling the intent, are caught and ignored, so the
			// click then does nothing.
			try {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://apps.example"));
				startActivity(browserIntent);
			} catch(Exception e) {

			}
			break;
		case R.id.share_button:
			try {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.more_share_subject));
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.more_share_text));
				intent.setType("text/plain");
				// createChooser makes the user pick the sharing app, which receives a plain-text
				// subject and body.
				startActivity(Intent.createChooser(intent, getString(R.string.more_share_using)));
			} catch(Exception e) {

			}
			break;
		case R.id.purchase_button:
			PurchaseLauncher.launch(this);
			break;
		}
	}

	/**
	 * Inflates layout, initializes the ad.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Activity animation.
		overridePendingTransition(R.anim.slide_from_right, R.anim.scale_fade_out);
		
		// Action bar
		getActionBar().setDisplayHomeAsUpEnabled(true);
    	
		// The button and ad lookups follow this call because findViewById needs the inflated
		// layout.
		setContentView(R.layout.more);
		
        // Handle buttons.
        Button purchaseButton = (Button)findViewById(R.id.purchase_button);
        purchaseButton.setOnClickListener(this);
        Button findMoreAppsButton = (Button)findViewById(R.id.find_more_apps_button);
        findMoreAppsButton.setOnClickListener(this);
        Button shareButton = (Button)findViewById(R.id.share_button);
        shareButton.setOnClickListener(this);

        // Create an ad.
     	adView = (AdView)findViewById(R.id.adView);
    	AdRequest adRequest = new AdRequest.Builder().build();
    	// Start loading the ad in the background.
    	adView.loadAd(adRequest);
	}
	
	/**
	 * Cleans up the ad.
	 */
	@Override
	public void onDestroy() {
		// Destroy the AdView.
		adView.destroy();
		super.onDestroy();
		
	}
    
	/**
	 * Handles the Up button.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP removes the activities above an existing main screen from the task, so this
		// screen goes away instead of a second main screen being stacked on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try {
			startActivity(intent);
		} catch (Exception e) {
			
		}
		// True is returned for any item, so every menu item, not only Up, leads back to the main
		// screen.
		return true;
	}	

	/**
	 * Pauses the advertisement at the bottom.
	 */
	@Override
	protected void onPause() {
		adView.pause();
		// This exit transition is set after super.onPause and pairs with the one set in onCreate.
		super.onPause();
		
		// Activity animation
		overridePendingTransition(R.anim.scale_fade_in, R.anim.slide_from_left);
	}

	/**
	 * Resumes the advertisement at the bottom.
	 */
	@Override
    protected void onResume() {
		super.onResume();
		
		adView.resume();
	}
}
