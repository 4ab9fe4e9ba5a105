// Stand-in for Samsung's S Pen SDK (not served anywhere): the eraser settings panel.
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.engine.SpenSurfaceView;

/**
 * Starts hidden. Holds the eraser info and passes what is set to the canvas view it is bound to.
 * Its "Clear all" button calls the listener's onClearAll.
 */
public class SpenSettingEraserLayout extends LinearLayout {
    public interface EventListener {
        void onClearAll();
    }

    private final SpenSettingEraserInfo info = new SpenSettingEraserInfo();
    private SpenSurfaceView canvasView;
    private int viewMode;
    private EventListener listener;

    public SpenSettingEraserLayout(Context context, String customImagePath, RelativeLayout parent) {
        super(context);
        setOrientation(VERTICAL);
        setVisibility(View.GONE);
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

    public void setCanvasView(SpenSurfaceView view) {
        canvasView = view;
    }

    public void setViewMode(int mode) {
        viewMode = mode;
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

    public void close() {
        canvasView = null;
        listener = null;
    }
}
