// Stand-in for Samsung's S Pen SDK (not served anywhere): eraser settings.
package com.samsung.android.sdk.pen;

public class SpenSettingEraserInfo {
    /** Eraser width in screen pixels. */
    public float size = 20.0f;
}
