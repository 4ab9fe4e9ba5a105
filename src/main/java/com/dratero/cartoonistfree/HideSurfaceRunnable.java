/*
 * Finishes a show or hide of a layer surface by hiding it unless it is still wanted, then
 * restoring full opacity.
 */
package com.dratero.cartoonistfree;

import android.view.View;

import com.samsung.android.sdk.pen.engine.SpenSurfaceView;

class HideSurfaceRunnable implements Runnable {
    final LayerManager layerManager;
    private final int targetLayerIndex;
    private final boolean shouldShow;
    private final SpenSurfaceView targetSurface;

    HideSurfaceRunnable(LayerManager layerManager, int targetLayerIndex, boolean shouldShow, SpenSurfaceView targetSurface) {
        this.layerManager = layerManager;
        this.targetLayerIndex = targetLayerIndex;
        this.shouldShow = shouldShow;
        this.targetSurface = targetSurface;
    }

    public void run() {
        // The surface is hidden if a different layer became current meanwhile, even when
        // shouldShow is true. For example, target 2 with current now 3 gets hidden.
        if (this.layerManager.currentLayerIndex != this.targetLayerIndex || !this.shouldShow) {
            this.targetSurface.setVisibility(View.GONE);
        }
        // Alpha is reset to 1 in both cases, whether the surface stays visible or is hidden.
        this.targetSurface.setAlpha(1.0f);
    }
}
