// Stand-in for Samsung's S Pen SDK (not served anywhere): told about the control SpenSurfaceView shows around a selected object.
package com.samsung.android.sdk.pen.engine;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.SpenObjectBase;

import java.util.ArrayList;

public interface SpenControlListener {
    /**
     * A control opens on objects, whose screen rects are in rects. Items added to menu are shown
     * above the control when this returns true. styles is free for the listener; pressType is 0
     * and point is the screen point where the menu starts.
     */
    boolean onCreated(ArrayList<SpenObjectBase> objects, ArrayList<Rect> rects,
            ArrayList<SpenContextMenuItemInfo> menu, ArrayList<Integer> styles, int pressType, PointF point);

    boolean onClosed(ArrayList<SpenObjectBase> objects);

    /** A menu item with this id was tapped. */
    boolean onMenuSelected(ArrayList<SpenObjectBase> objects, int itemId);

    void onObjectChanged(ArrayList<SpenObjectBase> objects);

    void onRectChanged(RectF rect, SpenObjectBase object);

    void onRotationChanged(float angle, SpenObjectBase object);
}
