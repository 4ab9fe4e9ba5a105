// Stand-in for Samsung's S Pen SDK (not served anywhere): called by SpenSurfaceView around drawing its page.
package com.samsung.android.sdk.pen.engine;

import android.graphics.Canvas;
import android.graphics.RectF;

public interface SpenDrawListener {
    /**
     * A page point p shows on screen at (p - pan) * zoom + (offsetX, offsetY). visibleRect is the
     * page area the view shows.
     */
    void onDraw(Canvas canvas, float panX, float panY, float zoom, float offsetX, float offsetY, RectF visibleRect);
}
