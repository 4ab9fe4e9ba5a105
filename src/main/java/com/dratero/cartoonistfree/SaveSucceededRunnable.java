/*
 * Shows a long "save succeeded" toast, then ends the progress display in finally, even if the
 * toast throws.
 */
package com.dratero.cartoonistfree;

import android.widget.Toast;

class SaveSucceededRunnable implements Runnable {
    final LayerManager layerManager;

    SaveSucceededRunnable(LayerManager layerManager) {
        this.layerManager = layerManager;
    }

    public void run() {
        try {
            Toast.makeText(this.layerManager.context, this.layerManager.context.getString(R.string.save_succeeded), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        } finally {
            this.layerManager.activity.hideProgress();
        }
    }
}
