// Stand-in for Samsung's S Pen SDK (not served anywhere): pen settings.
package com.samsung.android.sdk.pen;

public class SpenSettingPenInfo {
    /** ARGB colour; opaque black by default. */
    public int color = 0xFF000000;
    public float size = 10.0f;
    public String name;
}
