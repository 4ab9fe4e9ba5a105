/*
 * Clear-all in the eraser panel empties the layer manager's current layer, which need not be this
 * listener's own layer, and redraws that layer's surface.
 */
package com.dratero.cartoonistfree;

import com.samsung.android.sdk.pen.settingui.SpenSettingEraserLayout;

class EraserClearListener implements SpenSettingEraserLayout.EventListener {
    final LayerPage layer;

    EraserClearListener(LayerPage layerPage) {
        this.layer = layerPage;
    }

    public void onClearAll() {
        LayerPage currentLayer = this.layer.layerManager.getCurrentLayer();
        currentLayer.pageDoc.removeAllObject();
        currentLayer.surfaceView.update();
    }
}
