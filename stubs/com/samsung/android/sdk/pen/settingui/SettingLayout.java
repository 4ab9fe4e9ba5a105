// Stand-in for Samsung's S Pen SDK (not served anywhere): what the settings panels share.
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.samsung.android.sdk.pen.engine.SpenSurfaceView;

/** A panel that starts hidden and hands the settings given to it to the canvas view it is bound to. */
class SettingLayout extends LinearLayout {
    SpenSurfaceView canvasView;
    private int viewMode;

    SettingLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setVisibility(View.GONE);
    }

    public void setCanvasView(SpenSurfaceView view) {
        canvasView = view;
    }

    /**
     * Only stores the mode; the SDK's panels change which controls they show by it.
     */
    public void setViewMode(int mode) {
        viewMode = mode;
    }

    public void close() {
        canvasView = null;
    }
}
