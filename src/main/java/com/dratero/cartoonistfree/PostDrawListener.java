package com.dratero.cartoonistfree;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.engine.SpenDrawListener;

/**
 * Draws the layers above the current one over the surface's own content. Unlike the pre-draw
 * listener, it does not clear the canvas first.
 */
class PostDrawListener implements SpenDrawListener {
    final LayerManager layerManager;

    PostDrawListener(LayerManager layerManager) {
        this.layerManager = layerManager;
    }

    public void onDraw(Canvas canvas, float lastTouchX, float lastTouchY, float startTouchX, float startTouchY, float scaleFactor, RectF rect) {
        // The cache fields are shared with PreDrawListener. Whichever listener runs first in a
        // frame rebuilds the matrix, and the other finds equal values and reuses it.
        if (this.layerManager.lastTouchX != lastTouchX
                || this.layerManager.lastTouchY != lastTouchY
                || this.layerManager.startTouchX != startTouchX
                || this.layerManager.startTouchY != startTouchY
                || this.layerManager.scaleFactor != scaleFactor) {
            this.layerManager.lastTouchX = lastTouchX;
            this.layerManager.lastTouchY = lastTouchY;
            this.layerManager.startTouchX = startTouchX;
            this.layerManager.startTouchY = startTouchY;
            this.layerManager.scaleFactor = scaleFactor;
            this.layerManager.matrix.reset();
            this.layerManager.matrix.setTranslate(-lastTouchX, -lastTouchY);
            this.layerManager.matrix.postScale(startTouchX, startTouchX);
            this.layerManager.matrix.postTranslate(startTouchY, scaleFactor);
        }
        // Uses the cached matrix whether or not it was rebuilt this frame.
        this.layerManager.drawLayersAbove(canvas, this.layerManager.matrix);
    }
}
