package com.dratero.cartoonistfree;

import android.content.SharedPreferences;

import com.google.android.gms.ads.AdListener;

/**
 * Drives the splash interstitial. A failed load finishes the splash at once. A loaded ad is shown
 * only if SplashTimerTask has not yet set paused. In that case the timeout is cancelled and the
 * show time is saved under "last_interstitial_shown".
 */
class SplashAdListener extends AdListener {
    final SplashActivity activity;

    SplashAdListener(SplashActivity a) {
        activity = a;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        activity.finishWithResult();
    }

    @Override
    public void onAdLoaded() {
        if (!activity.paused) {
            activity.timeoutTimer.cancel();
            activity.interstitialAd.show();
            SharedPreferences.Editor ed = activity.preferences.edit();
            ed.putLong("last_interstitial_shown", System.currentTimeMillis());
            ed.commit();
        }
    }
}
