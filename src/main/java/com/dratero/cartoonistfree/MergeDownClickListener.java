/*
 * Handles the confirming button of a merge dialog by asking the layer manager to merge down its
 * selected layer, then marking the work as modified.
 */
package com.dratero.cartoonistfree;

import android.content.DialogInterface;

/**
 * Dialog confirmation that merges the current layer down.
 */
class MergeDownClickListener implements DialogInterface.OnClickListener {
    final LayerManager layerManager;

    MergeDownClickListener(LayerManager layerManager) {
        this.layerManager = layerManager;
    }

    public void onClick(DialogInterface dialogInterface, int id) {
        // Neither argument is read, so any button this listener is attached to performs the merge.
        this.layerManager.mergeLayerDown(this.layerManager.currentLayerIndex);
        // The flag is set only after mergeLayerDown returns without throwing.
        this.layerManager.isModified = true;
    }
}
