package com.dratero.cartoonistfree;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.engine.SpenDrawListener;

/**
 * Draws the layers below the current one onto the surface before the surface paints its own
 * content.
 */
class PreDrawListener implements SpenDrawListener {
    final LayerManager layerManager;

    PreDrawListener(LayerManager layerManager) {
        this.layerManager = layerManager;
    }

    public void onDraw(Canvas canvas, float lastTouchX, float lastTouchY, float startTouchX, float startTouchY, float scaleFactor, RectF rect) {
        // -1 is opaque white (0xFFFFFFFF); SRC replaces every pixel, so nothing from the previous
        // frame shows through.
        canvas.drawColor(-1, PorterDuff.Mode.SRC);
        // The shared matrix is rebuilt only when one of the five values differs from the stored
        // copy, so frames with an unchanged view reuse it.
        if (this.layerManager.lastTouchX != lastTouchX || this.layerManager.lastTouchY != lastTouchY || this.layerManager.startTouchX != startTouchX || this.layerManager.startTouchY != startTouchY || this.layerManager.scaleFactor != scaleFactor) {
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
        this.layerManager.drawLayersBelow(canvas, this.layerManager.matrix);
    }
}
