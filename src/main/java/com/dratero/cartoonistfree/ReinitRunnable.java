package com.dratero.cartoonistfree;

/**
 * Wraps the out-of-memory report so it can be posted to a handler.
 */
class ReinitRunnable implements Runnable {
    final LayerManager layerManager;

    ReinitRunnable(LayerManager layerManager) {
        this.layerManager = layerManager;
    }

    public void run() {
        this.layerManager.showOutOfMemoryError();
    }
}
