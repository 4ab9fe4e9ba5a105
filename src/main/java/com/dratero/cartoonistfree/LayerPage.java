/*
 * Holds one drawing layer: its pen surface, the pen, eraser and text setting panels bound to that
 * surface, its note and page documents, and its list-row widgets. setupViews builds the surface
 * and panels and must succeed before applySettings, which dereferences every panel. Thumbnails are
 * driven by captureNeeded and by captureTask, which waits out touches before calling
 * captureThumbnail. release tears down the panels, then the surface, then the note document, and
 * nulls each field, so a repeated call skips the parts already released.
 */
package com.dratero.cartoonistfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.engine.SpenSurfaceView;
import com.samsung.android.sdk.pen.settingui.SpenSettingEraserLayout;
import com.samsung.android.sdk.pen.settingui.SpenSettingPenLayout;
import com.samsung.android.sdk.pen.settingui.SpenSettingTextLayout;

import java.util.HashMap;

class LayerPage {
    /**
     * Full-size page capture; it is recycled and replaced on each capture and scaled down for the
     * thumbnail view.
     */
    Bitmap captureBitmap;
    /**
     * captureThumbnail does nothing unless this is set, and it clears the flag before capturing.
     */
    boolean captureNeeded;
    /**
     * Cleared by CapturePollRunnable once its capture has run.
     */
    boolean captureScheduled;
    /**
     * The single CapturePollRunnable for this layer; release removes it from the handler.
     */
    Runnable captureTask;
    SpenSettingEraserLayout eraserLayout;
    CheckBox checkBox;
    SpenNoteDoc noteDoc;
    SpenSettingPenLayout penLayout;
    SpenPageDoc pageDoc;
    ImageView redoButton;
    final LayerManager layerManager;
    SpenSurfaceView surfaceView;
    SpenSettingTextLayout textLayout;
    ImageView thumbnail;
    View view;
    ImageView undoButton;

    public LayerPage(LayerManager layerManager, Context context) {
        this.layerManager = layerManager;
        this.captureTask = new CapturePollRunnable(this);
    }

    final void updateThumbnail() {
        // Does nothing until both a capture and a thumbnail view exist.
        if (this.captureBitmap != null && this.thumbnail != null) {
            // Scales to thumbnailWidth by cellHeight without filtering, ignoring the aspect ratio.
            this.thumbnail.setImageBitmap(Bitmap.createScaledBitmap(this.captureBitmap, this.layerManager.thumbnailWidth, this.layerManager.cellHeight, false));
        }
    }

    /**
     * Returns true only when the surface and all three panels were created; each of them is added
     * to its container as soon as it exists.
     */
    public boolean setupViews() {
        boolean ok = false;
        this.surfaceView = new SpenSurfaceView(this.layerManager.context);
        if (this.surfaceView != null) {
            // The surface starts hidden; it is added to the shared canvas container alongside the
            // other layers' surfaces.
            this.surfaceView.setVisibility(View.GONE);
            this.layerManager.activity.canvasContainer.addView(this.surfaceView);
            // The layer manager itself receives the color picker, hover and touch events, so one
            // object serves every layer's surface.
            this.surfaceView.setColorPickerListener(this.layerManager);
            this.surfaceView.setHoverListener(this.layerManager);
            this.surfaceView.setPreDrawListener(this.layerManager.preDrawListener);
            this.surfaceView.setPostDrawListener(this.layerManager.postDrawListener);
            this.surfaceView.setTouchListener(this.layerManager);
            this.surfaceView.setControlListener(this.layerManager.controlListener);

            this.penLayout = new SpenSettingPenLayout(this.layerManager.activity, "", this.layerManager.activity.settingsContainer);
            if (this.penLayout != null) {
                this.layerManager.activity.settingsContainer.addView(this.penLayout);
                this.penLayout.setViewMode(3);
                this.penLayout.setCanvasView(this.surfaceView);

                this.eraserLayout = new SpenSettingEraserLayout(this.layerManager.activity, "", this.layerManager.activity.settingsContainer);
                if (this.eraserLayout != null) {
                    this.layerManager.activity.settingsContainer.addView(this.eraserLayout);
                    this.eraserLayout.setViewMode(0);
                    this.eraserLayout.setEraserListener(new EraserClearListener(this));
                    this.eraserLayout.setCanvasView(this.surfaceView);

                    this.textLayout = new SpenSettingTextLayout(this.layerManager.activity, "", new HashMap<String, String>(), this.layerManager.activity.settingsContainer);
                    if (this.textLayout != null) {
                        this.layerManager.activity.settingsContainer.addView(this.textLayout);
                        this.textLayout.setCanvasView(this.surfaceView);
                        ok = true;
                    }
                }
            }
        }
        return ok;
    }

    /**
     * Each setting is given both to its panel and to the surface so that the panel shows what the
     * pen actually uses: black ink pen size 10, eraser 50 and text 30.
     */
    public void applySettings() {
        SpenSettingPenInfo penInfo = new SpenSettingPenInfo();
        penInfo.color = Color.BLACK;
        penInfo.size = 10.0f;
        penInfo.name = "com.samsung.android.sdk.pen.pen.preload.InkPen";
        this.penLayout.setInfo(penInfo);
        this.surfaceView.setPenSettingInfo(penInfo);

        SpenSettingEraserInfo eraserInfo = new SpenSettingEraserInfo();
        eraserInfo.size = 50.0f;
        this.eraserLayout.setInfo(eraserInfo);
        this.surfaceView.setEraserSettingInfo(eraserInfo);

        SpenSettingTextInfo textInfo = new SpenSettingTextInfo();
        textInfo.size = 30.0f;
        this.textLayout.setInfo(textInfo);
        this.surfaceView.setTextSettingInfo(textInfo);
    }

    public boolean captureThumbnail() {
        // Because the flag is cleared first, a second call does nothing until someone sets
        // captureNeeded again.
        if (this.captureNeeded) {
            this.captureNeeded = false;
            if (this.captureBitmap != null) {
                this.captureBitmap.recycle();
                this.captureBitmap = null;
            }
            // The thread decides whether the thumbnail is updated directly or handed to the UI
            // thread, and whether an out-of-memory error is shown directly or posted.
            boolean isMainThread = Looper.getMainLooper().getThread() == Thread.currentThread();
            // The shown thumbnail is recycled only once the new one has replaced it.
            Bitmap shown = null;
            try {
                // If this throws OutOfMemoryError, captureBitmap stays null and updateThumbnail
                // leaves the old image in place.
                this.captureBitmap = this.surfaceView.capturePage(1.0f);
                Drawable drawable = this.thumbnail.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    shown = ((BitmapDrawable) drawable).getBitmap();
                }
            } catch (OutOfMemoryError e) {
                if (isMainThread) {
                    this.layerManager.showOutOfMemoryError();
                } else {
                    this.layerManager.handler.post(this.layerManager.outOfMemoryRunnable);
                }
            }
            if (isMainThread) {
                updateThumbnail();
            } else {
                // Waiting here means the old bitmap below is recycled only after the view has
                // switched to the new one.
                this.layerManager.activity.runOnUiAndWait(new ThumbnailRunnable(this));
            }
            // The previously shown bitmap is recycled last, after the view has stopped using it.
            if (shown != null) {
                shown.recycle();
            }
        }
        // Always returns true, whether or not a capture happened.
        return true;
    }

    public void hideControls() {
        // Only the first visible panel, checked in the order pen, eraser, text, is hidden on each
        // call.
        if (this.penLayout != null && this.penLayout.isShown()) {
            this.penLayout.setVisibility(View.GONE);
        } else if (this.eraserLayout != null && this.eraserLayout.isShown()) {
            this.eraserLayout.setVisibility(View.GONE);
        } else if (this.textLayout != null && this.textLayout.isShown()) {
            this.textLayout.setVisibility(View.GONE);
        }
        if (this.surfaceView != null) {
            // Also closes any open object-selection control on the surface.
            this.surfaceView.closeControl();
        }
    }

    public void release() {
        // A pending thumbnail capture would run on the released surface.
        this.layerManager.handler.removeCallbacks(this.captureTask);
        hideControls();
        if (this.penLayout != null && this.layerManager.activity.settingsContainer != null) {
            this.layerManager.activity.settingsContainer.removeView(this.penLayout);
            try {
                // Any error from closing the pen panel, including UnsatisfiedLinkError, is ignored
                // so that the rest of the teardown still runs.
                this.penLayout.close();
            } catch (UnsatisfiedLinkError | Exception e) {
                // errors while closing the pen layout are ignored
            }
            this.penLayout = null;
        }
        if (this.eraserLayout != null && this.layerManager.activity.settingsContainer != null) {
            this.layerManager.activity.settingsContainer.removeView(this.eraserLayout);
            this.eraserLayout.close();
            this.eraserLayout = null;
        }
        if (this.textLayout != null && this.layerManager.activity.settingsContainer != null) {
            this.layerManager.activity.settingsContainer.removeView(this.textLayout);
            this.textLayout.close();
            this.textLayout = null;
        }
        if (this.surfaceView != null) {
            // The page is detached before the surface is removed and closed.
            this.surfaceView.setPageDoc(null, false);
            this.layerManager.activity.canvasContainer.removeView(this.surfaceView);
            this.surfaceView.close();
            this.surfaceView = null;
        }
        this.pageDoc = null;
        if (this.noteDoc != null) {
            try {
                // Discards the note document's unsaved changes before closing it; a failure is
                // only printed, and the field is still cleared.
                this.noteDoc.discard();
                this.noteDoc.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.noteDoc = null;
        }
    }

    public void finalize() {
        // release is also called here; its null checks let it follow an earlier explicit release.
        release();
    }
}
