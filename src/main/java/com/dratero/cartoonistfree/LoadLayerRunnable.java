package com.dratero.cartoonistfree;

/**
 * Builds a layer's views, then loads its page into them.
 */
class LoadLayerRunnable implements Runnable {
    final LayerManager layerManager;
    private final LayerPage layer;

    LoadLayerRunnable(LayerManager layerManager, LayerPage layerPage) {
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
