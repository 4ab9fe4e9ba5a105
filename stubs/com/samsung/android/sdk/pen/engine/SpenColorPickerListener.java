// Stand-in for Samsung's S Pen SDK (not served anywhere): told of a colour picked from the canvas.
package com.samsung.android.sdk.pen.engine;

public interface SpenColorPickerListener {
    void onChanged(int color, int x, int y);
}
