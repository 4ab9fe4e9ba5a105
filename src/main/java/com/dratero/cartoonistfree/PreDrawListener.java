/*
 * Before each pen-surface frame, paints the canvas white, refreshes the cached page-to-screen
 * matrix and draws the layers below the current one. The current layer's own strokes are then
 * drawn on top of them.
 */
package com.dratero.cartoonistfree;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.engine.SpenDrawListener;

class PreDrawListener implements SpenDrawListener {
    final LayerManager layerManager;

    PreDrawListener(LayerManager layerManager) {
        this.layerManager = layerManager;
    }

    public void onDraw(Canvas canvas, float panX, float panY, float zoom, float offsetX, float offsetY, RectF rect) {
        // SRC replaces every pixel with opaque white, so nothing from the previous frame shows
        // through.
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC);
        // The same five-value check and shared cache are used as in PostDrawListener, so an
        // unchanged view reuses the matrix. For example, with pan (0,0), zoom 0.5 and offset
        // (20,30), page point (200,100) goes to (120,80).
        if (this.layerManager.matrixPanX != panX || this.layerManager.matrixPanY != panY || this.layerManager.matrixZoom != zoom || this.layerManager.matrixOffsetX != offsetX || this.layerManager.matrixOffsetY != offsetY) {
            this.layerManager.matrixPanX = panX;
            this.layerManager.matrixPanY = panY;
            this.layerManager.matrixZoom = zoom;
            this.layerManager.matrixOffsetX = offsetX;
            this.layerManager.matrixOffsetY = offsetY;
            this.layerManager.matrix.reset();
            this.layerManager.matrix.setTranslate(-panX, -panY);
            this.layerManager.matrix.postScale(zoom, zoom);
            this.layerManager.matrix.postTranslate(offsetX, offsetY);
        }
        // Drawn after the white fill, so lower layers sit between the background and the current
        // layer.
        this.layerManager.drawLayersBelow(canvas, this.layerManager.matrix);
    }
}
