/*
 * WorkStartupRunnable runs this on the UI thread after startup work. It closes the progress
 * dialog, clears the reference, and shows a long tip toast chosen by toolMode. If anything throws,
 * for example on a null dialog, the toast is skipped, but hideProgress still runs in finally.
 */
package com.dratero.cartoonistfree;

import android.view.MotionEvent;
import android.widget.Toast;

class DismissProgressToastRunnable implements Runnable {
    final WorkStartupRunnable parent;

    DismissProgressToastRunnable(WorkStartupRunnable r) {
        parent = r;
    }

    @Override
    public void run() {
        try {
            parent.activity.progressDialog.dismiss();
            parent.activity.progressDialog = null;

            // The stylus gets the pen tip. Every other tool type gets the zoom and pan tip.
            if (parent.activity.toolMode != MotionEvent.TOOL_TYPE_STYLUS) {
                Toast.makeText(parent.activity, R.string.zoom_pan_tip, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(parent.activity, R.string.use_pen_tip, Toast.LENGTH_LONG).show();
            }
        } catch (Exception ignored) {

        } finally {
            parent.activity.hideProgress();
        }
    }
}
