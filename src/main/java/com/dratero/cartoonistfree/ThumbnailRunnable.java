package com.dratero.cartoonistfree;

/**
 * Applies a finished capture to the thumbnail view.
 */
class ThumbnailRunnable implements Runnable {
    final LayerPage layer;

    ThumbnailRunnable(LayerPage page) {
        this.layer = page;
    }

    public void run() {
        try {
            this.layer.updateThumbnail();
        } finally {
            // Releases the worker waiting in runOnUiAndWait, even if the update throws.
            this.layer.layerManager.activity.hideProgress();
        }
    }
}
