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
            // Ends the progress display started by runWithProgress, even if the update throws.
            this.layer.layerManager.activity.hideProgress();
        }
    }
}
