/*
 * Watches a page for object additions and changes. Either one shows a long toast saying that work
 * is going on in a hidden layer, then removes every object from the layer manager's base page and
 * redraws the base surface. Removals trigger nothing, so the removeAllObject call made here does
 * not fire the listener again.
 */
package com.dratero.cartoonistfree;

import android.widget.Toast;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

import java.util.ArrayList;

class HiddenLayerObjectListener implements SpenPageDoc.ObjectListener {
    final LayerManager layerManager;

    HiddenLayerObjectListener(LayerManager layerManager) {
        this.layerManager = layerManager;
    }

    public void onObjectAdded(SpenPageDoc pageDoc, ArrayList<SpenObjectBase> objects, int index) {
        Toast.makeText(this.layerManager.activity, R.string.working_on_hidden_layer, Toast.LENGTH_LONG).show();
        this.layerManager.basePageDoc.removeAllObject();
        this.layerManager.baseSurfaceView.update();
    }

    public void onObjectChanged(SpenPageDoc pageDoc, SpenObjectBase object, int index) {
        Toast.makeText(this.layerManager.activity, R.string.working_on_hidden_layer, Toast.LENGTH_LONG).show();
        this.layerManager.basePageDoc.removeAllObject();
        this.layerManager.baseSurfaceView.update();
    }

    public void onObjectRemoved(SpenPageDoc pageDoc, ArrayList<SpenObjectBase> objects, int index) {
    }
}
