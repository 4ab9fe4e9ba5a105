// Stand-in for Samsung's S Pen SDK (not served anywhere): the eraser settings panel.
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingEraserInfo;

/**
 * Starts hidden. Holds the eraser info and passes what is set to the canvas view it is bound to.
 * Its "Clear all" button calls the listener's onClearAll.
 */
public class SpenSettingEraserLayout extends SettingLayout {
    public interface EventListener {
        void onClearAll();
    }

    private final SpenSettingEraserInfo info = new SpenSettingEraserInfo();
    private EventListener listener;

    public SpenSettingEraserLayout(Context context, String customImagePath, RelativeLayout parent) {
        super(context);
        Button clearAll = new Button(context);
        clearAll.setText("Clear all");
        clearAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClearAll();
                }
            }
        });
        addView(clearAll);
    }

    public void setEraserListener(EventListener listener) {
        this.listener = listener;
    }

    /** Keeps a copy; the bound canvas view erases with it from now on. */
    public void setInfo(SpenSettingEraserInfo newInfo) {
        info.size = newInfo.size;
        if (canvasView != null) {
            canvasView.setEraserSettingInfo(info);
        }
    }

    /** A copy of the info. */
    public SpenSettingEraserInfo getInfo() {
        SpenSettingEraserInfo copy = new SpenSettingEraserInfo();
        copy.size = info.size;
        return copy;
    }

    @Override
    public void close() {
        super.close();
        listener = null;
    }
}
