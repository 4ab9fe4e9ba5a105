// Stand-in for Samsung's S Pen SDK (not served anywhere): the text settings panel.
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingTextInfo;

import java.util.HashMap;

/** Starts hidden. Holds the text info and passes what is set to the canvas view it is bound to. */
public class SpenSettingTextLayout extends SettingLayout {
    private final SpenSettingTextInfo info = new SpenSettingTextInfo();

    /** fonts maps font names to font files; this stand-in draws with the default font only. */
    public SpenSettingTextLayout(Context context, String customImagePath, HashMap<String, String> fonts, RelativeLayout parent) {
        super(context);
    }

    /** Keeps a copy; the bound canvas view writes with it from now on. */
    public void setInfo(SpenSettingTextInfo newInfo) {
        info.size = newInfo.size;
        if (canvasView != null) {
            canvasView.setTextSettingInfo(info);
        }
    }

    /** A copy of the info. */
    public SpenSettingTextInfo getInfo() {
        SpenSettingTextInfo copy = new SpenSettingTextInfo();
        copy.size = info.size;
        return copy;
    }
}
