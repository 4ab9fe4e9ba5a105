/*
 * Waits for the user to stop touching by re-posting itself every 1000 ms, then captures the
 * layer's thumbnail and clears captureScheduled.
 */
package com.dratero.cartoonistfree;

class CapturePollRunnable implements Runnable {
    final LayerPage layer;

    CapturePollRunnable(LayerPage page) {
        this.layer = page;
    }

    public void run() {
        if (this.layer.layerManager.isTouching) {
            this.layer.layerManager.handler.postDelayed(this, 1000);
            return;
        }
        this.layer.captureThumbnail();
        this.layer.captureScheduled = false;
    }
}
