/*
 * Sets up a layer page's views, then has the layer manager add that page's row to its list, and
 * ends the activity's progress display whether or not either step succeeds. Because it is a
 * Runnable, this work can be handed to a thread or handler and run later.
 */
package com.dratero.cartoonistfree;

/**
 * Builds a layer's views and its row in the layer list.
 */
class CreateLayerViewsRunnable implements Runnable {
    final LayerManager layerManager;
    private final LayerPage layer;

    CreateLayerViewsRunnable(LayerManager layerManager, LayerPage layerPage) {
        this.layerManager = layerManager;
        this.layer = layerPage;
    }

    public void run() {
        try {
            // The return value of setupViews is not checked before loading.
            this.layer.setupViews();
            this.layerManager.createLayerCell(this.layer);
        } finally {
            // Ends the progress display even if either step throws.
            this.layerManager.activity.hideProgress();
        }
    }
}
