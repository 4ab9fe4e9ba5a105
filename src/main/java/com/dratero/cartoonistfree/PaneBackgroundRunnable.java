/*
 * Redraws the pane background, hides the current layer's undo button and selects the current layer
 * index again with false as the second argument. The progress display ends in every case.
 */
package com.dratero.cartoonistfree;

import android.view.View;

/**
 * Draws the pane background and hides the current layer's undo button.
 */
class PaneBackgroundRunnable implements Runnable {
    final LayerManager layerManager;

    PaneBackgroundRunnable(LayerManager layerManager) {
        this.layerManager = layerManager;
    }

    public void run() {
        try {
            this.layerManager.drawPaneBackground();
            // getCurrentLayer() must return a page here; otherwise the dereference throws before
            // selectLayer runs, and only the finally block still executes.
            this.layerManager.getCurrentLayer().undoButton.setVisibility(View.GONE);
            // There is no catch block, so an exception still propagates after the progress display
            // ends.
            this.layerManager.selectLayer(this.layerManager.currentLayerIndex, false);
        } finally {
            this.layerManager.activity.hideProgress();
        }
    }
}
