package com.dratero.cartoonistfree;

import java.util.TimerTask;

/**
 * Runs on the timer thread. It sets paused so a late onAdLoaded skips the ad, then posts
 * finishWithResult to the UI thread.
 */
class SplashTimerTask extends TimerTask {
    final SplashActivity activity;

    SplashTimerTask(SplashActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        activity.paused = true;
        activity.runOnUiThread(new SplashTimeoutRunnable(this));
    }
}
