/*
 * Confirms a merge of all visible layers through the layer manager, then flags the work as
 * modified.
 */
package com.dratero.cartoonistfree;

import android.content.DialogInterface;

/**
 * Dialog confirmation that merges all visible layers.
 */
class MergeVisibleClickListener implements DialogInterface.OnClickListener {
    final LayerManager layerManager;

    MergeVisibleClickListener(LayerManager layerManager) {
        this.layerManager = layerManager;
    }

    public void onClick(DialogInterface dialogInterface, int id) {
        // The dialog and button id are ignored, so any button given this listener runs the merge.
        this.layerManager.mergeVisibleLayers();
        // The flag is set only after the merge returns without throwing.
        this.layerManager.isModified = true;
    }
}
