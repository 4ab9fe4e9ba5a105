package com.dratero.cartoonistfree;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;

/**
 * Shows an interstitial when one is due, then answers RESULT_OK. Back answers RESULT_CANCELED,
 * which makes MainActivity finish.
 */
public class SplashActivity extends Activity {
	
	volatile boolean paused = false;	
	InterstitialAd interstitialAd;
	SharedPreferences preferences;
	Timer timeoutTimer;
	
	final void finishWithResult() {
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * Checks whether an interstitial ad should be shown.
	 * The ad is shown at most once every 15 minutes.
	 * @return True or False
	 */
	public boolean shouldShowInterstitial() {
		if (preferences == null) {
			return false;
		}
		long showTime = preferences.getLong("last_interstitial_shown", 0);
		// Same 15-minute rule as MainActivity, read from the same preferences file.
		if (showTime == 0 || showTime + 15 * 60 * 1000 < System.currentTimeMillis()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		// set up preferences and the ad if we need.
		preferences = this.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		// When no ad is due, this finishes at once with RESULT_OK.
		if (shouldShowInterstitial()) {
			// load the ad now.
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			interstitialAd.setAdListener(new SplashAdListener(this));
			interstitialAd.loadAd(new AdRequest.Builder().build());
			
			// set up the timeout
			timeoutTimer = new Timer();
			// The timeout is 12 * 1000 = 12000 ms; onPause cancels it.
			timeoutTimer.schedule(new SplashTimerTask(this), 12 * 1000);
		} else {
			// cancel for now.
			finishWithResult();
		}
	}

	@Override
	public void onPause() {
		// If paused let's cancel timeoutTimer
		if (timeoutTimer != null) {
			// A cancelled Timer cannot schedule again, and onResume does not make a new one.
			timeoutTimer.cancel();
		}
		
		paused = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A loaded ad is shown on resume, and its show time recorded. Otherwise, any resume after
		// a pause finishes with RESULT_OK.
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
			preferences.edit().putLong("last_interstitial_shown", System.currentTimeMillis()).commit();
		} else if (paused) {
			// coming back after having been paused, so we're done.
			finishWithResult();
		}
	}	
}
