/*
 * Fades out and hides the work activity's tooltip view, but only for the tooltip request whose
 * sequence value this runnable holds. It reads and writes tooltipStartTime, destroyed and
 * tooltipView on the activity it was given.
 */
package com.dratero.cartoonistfree;

import android.view.View;

class HideTooltipRunnable implements Runnable {
    final WorkActivity activity;

    /**
     * Set once in the constructor and compared against activity.tooltipStartTime; a different
     * value there means a newer request took over.
     */
    private final long sequence;

    HideTooltipRunnable(WorkActivity a, long seq) {
        activity = a;
        sequence = seq;
    }

    @Override
    public void run() {
        // Hides only if this sequence is still current. Resetting to 0 afterwards makes pending
        // runnables with the old sequence do nothing.
        if ((activity.tooltipStartTime == sequence) && (!activity.destroyed) &&
                (activity.tooltipView != null)) {
            activity.tooltipView.startAnimation(activity.tooltipFadeOut);
            activity.tooltipView.setVisibility(View.GONE);
            activity.tooltipStartTime = 0;
        }
    }
}
