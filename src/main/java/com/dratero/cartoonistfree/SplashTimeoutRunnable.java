package com.dratero.cartoonistfree;

/**
 * UI-thread half of the splash timeout; it ends the splash through finishWithResult.
 */
class SplashTimeoutRunnable implements Runnable {
    final SplashTimerTask timerTask;

    SplashTimeoutRunnable(SplashTimerTask t) {
        timerTask = t;
    }

    @Override
    public void run() {
        timerTask.activity.finishWithResult();
    }
}
