/*
 * Finishes opening the newest layer: binds its page to its surface, applies the default tool
 * settings, selects it, updates the merge button and always ends the progress display.
 */
package com.dratero.cartoonistfree;

class LoadLastPageRunnable implements Runnable {
    final LayerManager layerManager;

    LoadLastPageRunnable(LayerManager layerManager) {
        this.layerManager = layerManager;
    }

    public void run() {
        try {
            LayerPage layerPage = this.layerManager.layers.getLast();
            try {
                layerPage.surfaceView.setPageDoc(layerPage.pageDoc, true);
            } catch (OutOfMemoryError e) {
                // After an out-of-memory error the layer is still set up and selected.
                this.layerManager.showOutOfMemoryError();
            }
            layerPage.applySettings();
            this.layerManager.selectLayer(this.layerManager.layers.size() - 1, false);
            // Merging needs at least two layers, so one layer disables the button.
            this.layerManager.mergeLayerButton.setEnabled(this.layerManager.layers.size() > 1);
        } finally {
            this.layerManager.activity.hideProgress();
        }
    }
}
