/*
 * Creates the layer manager's base pen surface, adds it hidden to the canvas container and always
 * ends the progress display.
 */
package com.dratero.cartoonistfree;

import android.view.View;

import com.samsung.android.sdk.pen.engine.SpenSurfaceView;

class CreateSurfaceRunnable implements Runnable {
    final LayerManager layerManager;

    CreateSurfaceRunnable(LayerManager layerManager) {
        this.layerManager = layerManager;
    }

    public void run() {
        try {
            this.layerManager.baseSurfaceView = new SpenSurfaceView(this.layerManager.context);
            if (this.layerManager.baseSurfaceView != null) {
                // GONE keeps the new surface out of sight until other code shows it.
                this.layerManager.baseSurfaceView.setVisibility(View.GONE);
                this.layerManager.activity.canvasContainer.addView(this.layerManager.baseSurfaceView);
            }
        } catch (Exception e) {
            // a failed surface creation is ignored
        } finally {
            // Runs whether or not the surface constructor threw, so the progress display never
            // stays up.
            this.layerManager.activity.hideProgress();
        }
    }
}
