/*
 * After each pen-surface frame, updates the cached page-to-screen matrix and draws the layers
 * above the current one over the frame.
 */
package com.dratero.cartoonistfree;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.engine.SpenDrawListener;

class PostDrawListener implements SpenDrawListener {
    final LayerManager layerManager;

    PostDrawListener(LayerManager layerManager) {
        this.layerManager = layerManager;
    }

    public void onDraw(Canvas canvas, float panX, float panY, float zoom, float offsetX, float offsetY, RectF rect) {
        // The matrix is rebuilt only when one of the five view values has changed. The cache on
        // the layer manager is shared with PreDrawListener, so whichever listener runs first
        // updates it.
        if (this.layerManager.matrixPanX != panX
                || this.layerManager.matrixPanY != panY
                || this.layerManager.matrixZoom != zoom
                || this.layerManager.matrixOffsetX != offsetX
                || this.layerManager.matrixOffsetY != offsetY) {
            this.layerManager.matrixPanX = panX;
            this.layerManager.matrixPanY = panY;
            this.layerManager.matrixZoom = zoom;
            this.layerManager.matrixOffsetX = offsetX;
            this.layerManager.matrixOffsetY = offsetY;
            this.layerManager.matrix.reset();
            // Maps page point p to (p − pan) × zoom + offset. With pan (100,50), zoom 2 and offset
            // (10,0), page point (110,50) goes to (10,0), then to (20,0), then to (30,0).
            this.layerManager.matrix.setTranslate(-panX, -panY);
            this.layerManager.matrix.postScale(zoom, zoom);
            this.layerManager.matrix.postTranslate(offsetX, offsetY);
        }
        // Drawn after the current layer's content, so the upper layers cover it.
        this.layerManager.drawLayersAbove(canvas, this.layerManager.matrix);
    }
}
