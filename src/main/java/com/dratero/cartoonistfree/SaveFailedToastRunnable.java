/*
 * Shows a long "save failed" toast and ends the progress display in finally, even if showing the
 * toast throws.
 */
package com.dratero.cartoonistfree;

import android.widget.Toast;

class SaveFailedToastRunnable implements Runnable {
    final LayerManager layerManager;

    SaveFailedToastRunnable(LayerManager layerManager) {
        this.layerManager = layerManager;
    }

    public void run() {
        try {
            Toast.makeText(this.layerManager.context, this.layerManager.context.getString(R.string.save_failed), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        } finally {
            this.layerManager.activity.hideProgress();
        }
    }
}
