// Stand-in for Samsung's S Pen SDK (not served anywhere): the pen settings panel.
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;

/** Starts hidden. Holds the pen info and passes what is set to the canvas view it is bound to. */
public class SpenSettingPenLayout extends SettingLayout {
    private final SpenSettingPenInfo info = new SpenSettingPenInfo();

    public SpenSettingPenLayout(Context context, String customImagePath, RelativeLayout parent) {
        super(context);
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
}
