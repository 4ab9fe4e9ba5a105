package com.dratero.cartoonistfree;

import android.widget.Toast;

/**
 * Reports a failed open and always ends the progress display.
 */
class OpenFailedRunnable implements Runnable {
    final LayerManager layerManager;

    OpenFailedRunnable(LayerManager layerManager2) {
        this.layerManager = layerManager2;
    }

    public void run() {
        try {
            // Toast errors are swallowed so that hideProgress still runs.
            Toast.makeText(this.layerManager.context, this.layerManager.context.getString(R.string.open_failed), 1).show();
        } catch (Exception e) {
        } finally {
            this.layerManager.activity.hideProgress();
        }
    }
}
