/*
 * Holds only the layer manager and defers its showOutOfMemoryError call until something runs this
 * object.
 */
package com.dratero.cartoonistfree;

/**
 * Wraps the out-of-memory report so it can be posted to a handler.
 */
class OutOfMemoryRunnable implements Runnable {
    final LayerManager layerManager;

    OutOfMemoryRunnable(LayerManager layerManager) {
        this.layerManager = layerManager;
    }

    public void run() {
        this.layerManager.showOutOfMemoryError();
    }
}
