// Stand-in for Samsung's S Pen SDK (not served anywhere): text settings.
package com.samsung.android.sdk.pen;

public class SpenSettingTextInfo {
    /** Font size in page pixels. */
    public float size = 20.0f;
}
