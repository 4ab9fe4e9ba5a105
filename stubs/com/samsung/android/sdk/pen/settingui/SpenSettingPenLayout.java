// Stand-in for Samsung's S Pen SDK (not served anywhere): the pen settings panel.
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.engine.SpenSurfaceView;

/** Starts hidden. Holds the pen info and passes what is set to the canvas view it is bound to. */
public class SpenSettingPenLayout extends LinearLayout {
    private final SpenSettingPenInfo info = new SpenSettingPenInfo();
    private SpenSurfaceView canvasView;
    private int viewMode;

    public SpenSettingPenLayout(Context context, String customImagePath, RelativeLayout parent) {
        super(context);
        setOrientation(VERTICAL);
        setVisibility(View.GONE);
    }

    public void setCanvasView(SpenSurfaceView view) {
        canvasView = view;
    }

    public void setViewMode(int mode) {
        viewMode = mode;
    }

    /** Keeps a copy; the bound canvas view draws with it from now on. */
    public void setInfo(SpenSettingPenInfo newInfo) {
        info.color = newInfo.color;
        info.size = newInfo.size;
        info.name = newInfo.name;
        if (canvasView != null) {
            canvasView.setPenSettingInfo(info);
        }
    }

    /** A copy of the info. */
    public SpenSettingPenInfo getInfo() {
        SpenSettingPenInfo copy = new SpenSettingPenInfo();
        copy.color = info.color;
        copy.size = info.size;
        copy.name = info.name;
        return copy;
    }

    public void close() {
        canvasView = null;
    }
}
