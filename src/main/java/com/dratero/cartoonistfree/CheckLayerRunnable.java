/*
 * Re-checks the current layer's check box and calls selectLayer again for the current index with
 * false; UncheckLayerRunnable posts it.
 */
package com.dratero.cartoonistfree;

class CheckLayerRunnable implements Runnable {
    final UncheckLayerRunnable uncheckTask;

    CheckLayerRunnable(UncheckLayerRunnable task) {
        this.uncheckTask = task;
    }

    public void run() {
        this.uncheckTask.layerManager.getCurrentLayer().checkBox.setChecked(true);
        this.uncheckTask.layerManager.selectLayer(this.uncheckTask.layerManager.currentLayerIndex, false);
    }
}
