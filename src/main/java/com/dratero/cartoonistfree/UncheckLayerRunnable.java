/*
 * Unchecks the current layer's box and reselects that layer, then posts CheckLayerRunnable so that
 * the box is re-checked on a later handler turn.
 */
package com.dratero.cartoonistfree;

class UncheckLayerRunnable implements Runnable {
    final LayerManager layerManager;

    UncheckLayerRunnable(LayerManager layerManager) {
        this.layerManager = layerManager;
    }

    public void run() {
        this.layerManager.getCurrentLayer().checkBox.setChecked(false);
        this.layerManager.selectLayer(this.layerManager.currentLayerIndex, false);
        this.layerManager.handler.post(new CheckLayerRunnable(this));
    }
}
