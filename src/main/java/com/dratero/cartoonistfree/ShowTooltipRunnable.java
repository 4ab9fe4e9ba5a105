/*
 * Shows the work activity's tooltip with a fade-in, optionally with a short vibration, and
 * schedules a delayed hide for the same request. It shares tooltipStartTime, hoveredViewId,
 * destroyed, tooltipView, the fade animations, the handler and the cached vibrator with that
 * activity. A run only acts while its sequence still equals tooltipStartTime.
 */
package com.dratero.cartoonistfree;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

class ShowTooltipRunnable implements Runnable {
    final WorkActivity activity;

    /**
     * The request's token. It is passed on to the delayed hide so that both runnables check the
     * same request.
     */
    private final long sequence;
    /**
     * When false, the vibrator is never looked up or used, but the tooltip still shows.
     */
    private final boolean vibrate;

    ShowTooltipRunnable(WorkActivity a, long seq, boolean vib) {
        activity = a;
        sequence = seq;
        vibrate = vib;
    }

    @Override
    public void run() {
        // sequence makes this a no-op once a newer request changes tooltipStartTime. It also needs
        // a hovered view and a live activity.
        if ((activity.tooltipStartTime == sequence) && (activity.hoveredViewId != 0) &&
                (!activity.destroyed) && (activity.tooltipView != null)) {
            if (vibrate) {
                // The vibrator is looked up once and cached on the activity. The pulse is 10 ms.
                if (activity.vibrator == null) {
                    activity.vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
                }

                // getSystemService can return null, for example on a device without a vibrator. In
                // that case the pulse is skipped and the tooltip still appears.
                if (activity.vibrator != null) {
                    activity.vibrator.vibrate(10);
                }
            }

            // The fade-in starts before the view becomes VISIBLE, so both happen in the same run.
            activity.tooltipView.startAnimation(activity.tooltipFadeIn);
            activity.tooltipView.setVisibility(View.VISIBLE);

            // Hides the tooltip after 1000 ms, unless another request changes tooltipStartTime
            // first.
            activity.handler.postDelayed(new DelayedHideRunnable(this, sequence), 1000);
        }
    }
}
