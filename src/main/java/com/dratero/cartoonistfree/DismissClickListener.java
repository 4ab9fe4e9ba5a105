/*
 * Dialog button listener that only dismisses the dialog it was clicked in.
 */
package com.dratero.cartoonistfree;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final LayerManager layerManager;

    DismissClickListener(LayerManager layerManager) {
        this.layerManager = layerManager;
    }

    public void onClick(DialogInterface dialogInterface, int id) {
        dialogInterface.dismiss();
    }
}
