// Stand-in for Samsung's S Pen SDK (not served anywhere): sees SpenSurfaceView's hover events.
package com.samsung.android.sdk.pen.engine;

import android.view.MotionEvent;
import android.view.View;

public interface SpenHoverListener {
    boolean onHover(View view, MotionEvent event);
}
