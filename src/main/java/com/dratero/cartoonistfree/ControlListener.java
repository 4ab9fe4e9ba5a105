/*
 * Adds the layer manager's delete entry to the context menu of a selection on the pen surface.
 * Choosing item id 10 removes the selected objects from whichever layer is current, closes the
 * selection control and redraws. The remaining callbacks are left empty.
 */
package com.dratero.cartoonistfree;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.engine.SpenContextMenuItemInfo;
import com.samsung.android.sdk.pen.engine.SpenControlListener;

import java.util.ArrayList;

class ControlListener implements SpenControlListener {
    final LayerManager layerManager;

    ControlListener(LayerManager layerManager) {
        this.layerManager = layerManager;
    }

    public boolean onCreated(ArrayList<SpenObjectBase> objects, ArrayList<Rect> rects, ArrayList<SpenContextMenuItemInfo> itemInfo, ArrayList<Integer> styles, int pressType, PointF point) {
        // Every selection's menu gets the same shared menu item held by the layer manager.
        itemInfo.add(this.layerManager.deleteMenuItem);
        return true;
    }

    public boolean onClosed(ArrayList<SpenObjectBase> objects) {
        return false;
    }

    public boolean onMenuSelected(ArrayList<SpenObjectBase> objects, int itemId) {
        switch (itemId) {
            // Only id 10 has an action; any other id still returns true.
            case 10:
                LayerPage currentLayer = this.layerManager.getCurrentLayer();
                currentLayer.pageDoc.removeSelectedObject();
                // The control is closed after removal so that it no longer frames objects that are
                // gone.
                currentLayer.surfaceView.closeControl();
                currentLayer.surfaceView.update();
                break;
        }
        return true;
    }

    public void onObjectChanged(ArrayList<SpenObjectBase> objects) {
    }

    public void onRectChanged(RectF rect, SpenObjectBase object) {
    }

    public void onRotationChanged(float angle, SpenObjectBase object) {
    }
}
