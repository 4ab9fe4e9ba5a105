// Stand-in for Samsung's S Pen SDK (not served anywhere): sees SpenSurfaceView's touches before its tools do.
package com.samsung.android.sdk.pen.engine;

import android.view.MotionEvent;
import android.view.View;

public interface SpenTouchListener {
    /** Returning true consumes the event, so the surface's tool does not act on it. */
    boolean onTouch(View view, MotionEvent event);
}
