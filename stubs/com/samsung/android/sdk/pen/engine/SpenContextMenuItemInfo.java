// Stand-in for Samsung's S Pen SDK (not served anywhere): one entry of a control's context menu.
package com.samsung.android.sdk.pen.engine;

import android.graphics.drawable.Drawable;

public class SpenContextMenuItemInfo {
    public int id;
    public Drawable image;
    public Drawable normalBackground;
    public Drawable pressedBackground;
    public String name;
    public boolean enabled;

    public SpenContextMenuItemInfo(int id, Drawable image, Drawable normalBackground,
            Drawable pressedBackground, String name, boolean enabled) {
        this.id = id;
        this.image = image;
        this.normalBackground = normalBackground;
        this.pressedBackground = pressedBackground;
        this.name = name;
        this.enabled = enabled;
    }
}
