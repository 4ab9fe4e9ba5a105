package com.dratero.cartoonistfree;

import android.widget.Toast;

/**
 * Drops the page that could not be opened, reports the failure and always ends the progress
 * display.
 */
class OpenFailedRunnable implements Runnable {
    final LayerManager layerManager;
    private final LayerPage layer;

    OpenFailedRunnable(LayerManager layerManager, LayerPage layerPage) {
        this.layerManager = layerManager;
        this.layer = layerPage;
    }

    public void run() {
        try {
            this.layerManager.layers.remove(this.layer);
            this.layerManager.layerList.removeView(this.layer.view);
            this.layer.release();
            // Errors are swallowed so that hideProgress still runs.
            Toast.makeText(this.layerManager.context, this.layerManager.context.getString(R.string.open_failed), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        } finally {
            this.layerManager.activity.hideProgress();
        }
    }
}
