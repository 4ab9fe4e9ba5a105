package com.dratero.cartoonistfree;

import android.view.View;

class DelayedHideRunnable implements Runnable {
    final ShowTooltipRunnable parent;

    private final long sequence;

    DelayedHideRunnable(ShowTooltipRunnable r, long seq) {
        parent = r;
        sequence = seq;
    }

    @Override
    public void run() {
        // Same staleness check as the show step. Resetting tooltipStartTime to 0 makes any pending
        // runnable holding the old sequence skip.
        if ((parent.activity.tooltipStartTime == sequence) && (!parent.activity.destroyed) &&
                (parent.activity.tooltipView != null)) {
            parent.activity.tooltipView.startAnimation(parent.activity.tooltipFadeOut);
            parent.activity.tooltipView.setVisibility(View.GONE);
            parent.activity.tooltipStartTime = 0;
        }
    }
}
