/*
 * Manages a stack of drawing layers and the side panel that lists them. Each layer is a LayerPage
 * with its own note doc, page doc and surface view, and the layers list runs from the bottom layer
 * (index 0) to the top. A separate base surface view takes input while the selected layer is
 * hidden. selectLayer moves the current layer and surface view, carrying over tool settings, zoom
 * and pan. drawLayersBelow and drawLayersAbove paint the captured bitmaps of the other visible
 * layers. Layers are saved to and loaded from numbered .spd files, and init must run first because
 * it creates the list and the panel views that the other methods use.
 */
package com.dratero.cartoonistfree;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.document.SpenInvalidPasswordException;
import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenObjectImage;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.document.SpenPageDoc.HistoryListener;
import com.samsung.android.sdk.pen.document.SpenPageDoc.HistoryUpdateInfo;
import com.samsung.android.sdk.pen.document.SpenPageDoc.ObjectListener;
import com.samsung.android.sdk.pen.document.SpenUnsupportedTypeException;
import com.samsung.android.sdk.pen.document.SpenUnsupportedVersionException;
import com.samsung.android.sdk.pen.engine.SpenColorPickerListener;
import com.samsung.android.sdk.pen.engine.SpenContextMenuItemInfo;
import com.samsung.android.sdk.pen.engine.SpenControlListener;
import com.samsung.android.sdk.pen.engine.SpenDrawListener;
import com.samsung.android.sdk.pen.engine.SpenHoverListener;
import com.samsung.android.sdk.pen.engine.SpenSurfaceView;
import com.samsung.android.sdk.pen.engine.SpenTouchListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Serves as the click handler for every panel button and layer cell, and as the history and object
 * listener of every layer's page doc. It is also the color-picker and hover listener of the base
 * surface view.
 */
public class LayerManager extends FrameLayout implements View.OnClickListener,
       HistoryListener, ObjectListener, SpenColorPickerListener,
       SpenHoverListener, SpenTouchListener {
    /**
     * Kept by every constructor for the toasts and the merge dialog.
     */
    Context context;
    /**
     * Set by init; supplies the canvas size, tool mode, pane template and folder name, and runs
     * work on the UI thread.
     */
    WorkActivity activity;
    ImageView arrow;
    ImageView addLayerButton;
    ImageView deleteLayerButton;
    ImageView upLayerButton;
    ImageView downLayerButton;
    ImageView mergeLayerButton;
    /**
     * List of LayerPage. It is volatile because addLayer can run off the UI thread (it checks
     * the looper) as well as on it. The list itself is not synchronized.
     */
    volatile LinkedList<LayerPage> layers;
    LayoutInflater inflater;
    LinearLayout layerList;
    LinearLayout mainView;
    LinearLayout arrowWrapper;
    float matrixOffsetY;
    float matrixPanX;
    float matrixPanY;
    float matrixZoom;
    float matrixOffsetX;
    /**
     * Index into layers of the selected layer. selectLayer reads it before changing it, so it must
     * index an existing layer whenever selectLayer runs.
     */
    int currentLayerIndex;
    /**
     * Set by the page-doc object callbacks and by the panel buttons. Cleared by saveLayers and
     * after an empty layer gets its pane template in loadLayers.
     */
    boolean isModified;
    /**
     * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL in onTouch.
     */
    boolean isTouching;
    /**
     * Context-menu entry with id 10, built in init from the delete icon, the button backgrounds
     * and the delete string.
     */
    SpenContextMenuItemInfo deleteMenuItem;
    /**
     * addLayer refuses to create an eleventh layer.
     */
    private final int maxLayers = 10;
    private final int maxObjects = 1000;
    private final int maxHistory = 10;
    /**
     * Set while a hover event reports the secondary button; the next hover event without that
     * button clears it and toggles the tool action.
     */
    private boolean secondaryButtonPressed;
    int canvasMode;
    /**
     * The size fields below are computed in init as fractions of the screen diagonal and used when
     * laying out each new layer cell.
     */
    int thumbnailWidth;
    int buttonSize;
    int undoSize;
    int iconPadding;
    int undoPadding;
    int margin;
    int spacing;
    int cellHeight;
    /**
     * Backs the base page doc; created in createBaseDocument and closed in release.
     */
    private SpenNoteDoc baseNoteDoc;
    /**
     * Transparent, empty page shown on the base surface view; its object events go to a
     * HiddenLayerObjectListener, not to this class.
     */
    public SpenPageDoc basePageDoc;
    /**
     * Used by selectLayer instead of the layer's own surface view when the selected layer's
     * visibility box is unchecked.
     */
    SpenSurfaceView baseSurfaceView;
    /**
     * Surface view that selectLayer last made visible; null until the first switch.
     */
    private SpenSurfaceView currentSurfaceView;
    /**
     * Bound to the main looper, so posted captures, hides and error reports run on the UI thread
     * whatever thread posts them.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    Matrix matrix = new Matrix();
    /**
     * Listener and runnable objects are created once per manager and hold a reference back to it.
     */
    Runnable loadLastPageRunnable = new LoadLastPageRunnable(this);
    Runnable outOfMemoryRunnable = new OutOfMemoryRunnable(this);
    SpenDrawListener preDrawListener = new PreDrawListener(this);
    SpenDrawListener postDrawListener = new PostDrawListener(this);
    SpenControlListener controlListener = new ControlListener(this);

    // CONSTRUCTORS
    public LayerManager(Context context) {
        // Each constructor only records the context; nothing works until init is called.
        super(context);
        this.context = context;
    }
    public LayerManager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }
    public LayerManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    // CLASS METHODS
    private RectF toPageRect(float x, float y, float width, float height) {
        // Maps a screen point to page coordinates on the current surface view. A width×height box,
        // scaled by the zoom ratio, is centred on (x, y), divided by the ratio and offset by the
        // pan.
        SpenSurfaceView view = getCurrentSurfaceView();
        float panX = view.getPan().x;
        float panY = view.getPan().y;
        float zoomRatio = view.getZoomRatio();
        float zoomWidth = width * zoomRatio;
        float zoomHeight = height * zoomRatio;

        RectF pageRect = new RectF();
        // Example: pan (100, 50), zoom 2, x 40, y 20 and zero size give the point rect (120, 60,
        // 120, 60).
        pageRect.set(
                panX + (x - zoomWidth / 2) / zoomRatio,
                panY + (y - zoomHeight / 2) / zoomRatio,
                panX + (x + zoomWidth / 2) / zoomRatio,
                panY + (y + zoomHeight / 2) / zoomRatio
        );
        return pageRect;
    }

    /**
     * Builds one row of the panel for a page, with a visibility box, a thumbnail and hidden undo
     * and redo buttons. Every clickable part reports to onClick, which finds the layer by view
     * identity. Runs on the UI thread: addLayer either calls it there or hands it over via
     * runOnUiAndWait.
     */
    void createLayerCell(LayerPage page) {
        // Create a cell view and insert it into the layer list.
        View cellView = inflater.inflate(R.layout.layer_cell, null);
        // Inserting at view position 0 puts the newest layer at the top of the panel. The layer at
        // list index k therefore sits at view position size − 1 − k, which the move methods depend
        // on.
        layerList.addView(cellView, 0);

        page.view = cellView;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cellView.getLayoutParams();
        layoutParams.height = cellHeight;
        cellView.setLayoutParams(layoutParams);
        cellView.setOnClickListener(this);

        // Create a visibility check box.
        page.checkBox = (CheckBox) cellView.findViewById(R.id.visibility_check);
        page.checkBox.setOnClickListener(this);
        // The checked state is the layer's visibility; selectLayer, drawLayersBelow,
        // drawLayersAbove and mergeVisibleLayers all read it.
        page.checkBox.setChecked(true);
        page.checkBox.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        layoutParams = (LinearLayout.LayoutParams) page.checkBox.getLayoutParams();
        layoutParams.width = buttonSize;
        layoutParams.height = buttonSize;
        page.checkBox.setLayoutParams(layoutParams);

        // Create a thumbnail image.
        page.thumbnail = (ImageView)cellView.findViewById(R.id.thumbnail);
        FrameLayout.LayoutParams frameLayerParams = (FrameLayout.LayoutParams) page.thumbnail.getLayoutParams();
        frameLayerParams.width = thumbnailWidth;
        frameLayerParams.height = cellHeight;
        page.thumbnail.setLayoutParams(frameLayerParams);

        // Set up the undo button.
        page.undoButton = (ImageView)cellView.findViewById(R.id.undo_button);
        // Undo and redo stay hidden until onUndoable and onRedoable report that the page doc can
        // step back or forward.
        page.undoButton.setVisibility(View.GONE);
        page.undoButton.setOnClickListener(this);
        page.undoButton.setPadding(undoPadding, undoPadding, undoPadding, undoPadding);
        layoutParams = (LinearLayout.LayoutParams) page.undoButton.getLayoutParams();
        layoutParams.width = undoSize;
        layoutParams.height = undoSize;
        page.undoButton.setLayoutParams(layoutParams);

        // Set up the redo button.
        page.redoButton = (ImageView)cellView.findViewById(R.id.redo_button);
        page.redoButton.setVisibility(View.GONE);
        page.redoButton.setOnClickListener(this);
        page.redoButton.setPadding(undoPadding, undoPadding, undoPadding, undoPadding);
        layoutParams = (LinearLayout.LayoutParams) page.redoButton.getLayoutParams();
        layoutParams.width = undoSize;
        layoutParams.height = undoSize;
        page.redoButton.setLayoutParams(layoutParams);

        // Appending to the end makes the new page the top layer, matching the view inserted at
        // position 0.
        layers.add(page);
    }

    /**
     * Empties the layer's undo history, hides its undo and redo buttons and marks its thumbnail
     * for recapture. It then selects the layer and posts UncheckLayerRunnable to the UI thread.
     */
    private void clearLayerHistory(int layerIndex) {
        // Reset this layer's history.
        LayerPage page = layers.get(layerIndex);
        page.pageDoc.clearHistory();
        page.undoButton.setVisibility(View.GONE);
        page.redoButton.setVisibility(View.GONE);
        page.captureNeeded = true;

        // Select this layer.
        selectLayer(layerIndex, false);

        handler.post(new UncheckLayerRunnable(this));
    }

    /**
     * Draws empty comic panes into the current page using a nine-patch frame. activity.paneType
     * chooses the frame image (4, 5 or the default). activity.panePlacement chooses the layout,
     * and each pane is given to insertBitmapInRect as fractions of the canvas.
     */
    final void drawPaneBackground() {
        float paneHeight;
        float paneWidth;
        float paneStepVertical;
        float offsetHorizontal;
        float offsetVertical;
        int paneBitmapId;
        int i;

        // Get the background image type.
        switch (activity.paneType) {
            case 4:
                paneBitmapId = R.drawable.pane_4_ninepatch;
                break;
            case 5:
                paneBitmapId = R.drawable.pane_5_ninepatch;
                break;
            default:
                paneBitmapId = R.drawable.pane_1_ninepatch;
                break;
        }

        // Draw each frame. Sizes and offsets are fractions of the canvas, with 0.0374 between panes.
        Bitmap bitmap;
        // Every single-column layout spans 0.917 of the canvas vertically. With four panes that is
        // 4 × 0.2386 − 0.0374 and with two it is 2 × 0.4772 − 0.0374, so offsetVertical is (1 −
        // 0.917) / 2 = 0.0415 and offsetHorizontal is (1 − 0.8928) / 2 = 0.0536.
        switch (activity.panePlacement) {
            case 2: {
                // Four panes in a single column.
                paneWidth = 0.8928F;
                paneHeight = 0.2012F;
                // The step is one pane height plus the 0.0374 gap, so the last pane carries no
                // trailing gap.
                paneStepVertical = paneHeight + 0.0374F;
                offsetHorizontal = (1.0F - paneWidth) / 2.0F;
                offsetVertical = (1.0F - (4 * paneStepVertical - 0.0374F)) / 2.0F;
                bitmap = createNinePatchBitmap(paneBitmapId, (int) (activity.canvasHeight * paneWidth), (int) (activity.canvasWidth * paneHeight));
                // Inserts from the lowest pane up. For i = 4 the top edge is 3 × 0.2386 + 0.0415 =
                // 0.7573, and for i = 1 it is 0.0415.
                for (i = 4; i > 0; i--) {
                    activity.insertBitmapInRect(bitmap, offsetHorizontal, (i - 1) * paneStepVertical + offsetVertical, paneWidth, paneHeight);
                }
                break;
            }
            case 3: {
                // Four rows of two square panes.
                float paneSize = activity.paneBaseSize * 0.2F;
                // paneSize is in pixels and becomes a fraction by dividing by the canvas
                // dimension, so the two square panes per row keep an equal pixel size.
                paneWidth = paneSize / activity.canvasHeight;
                paneHeight = paneSize / activity.canvasWidth;
                // Centres two panes plus the one gap between them horizontally; the second pane of
                // each row starts one paneStepHorizontal to the right.
                offsetHorizontal = (1.0F - ((paneWidth + 0.0374F) * 2 - 0.0374F)) / 2.0F;
                float paneStepHorizontal = paneWidth + 0.0374F;
                paneStepVertical = paneHeight + 0.0374F;
                offsetVertical = (1.0F - (4 * paneStepVertical - 0.0374F)) / 2.0F;
                bitmap = createNinePatchBitmap(paneBitmapId, (int) (activity.canvasHeight * paneWidth), (int) (activity.canvasWidth * paneHeight));
                // Insert the pane image twice per row.
                for (i = 4; i > 0; i--) {
                    activity.insertBitmapInRect(bitmap, offsetHorizontal + paneStepHorizontal, (i - 1) * paneStepVertical + offsetVertical, paneWidth, paneHeight);
                    activity.insertBitmapInRect(bitmap, offsetHorizontal, offsetVertical + (i - 1) * paneStepVertical, paneWidth, paneHeight);
                }
                break;
            }
            case 4: {
                // One pane filling the page.
                paneWidth = 0.8928F;
                // A single pane 0.8928 wide and 0.917 tall, centred with the same 0.0536 and
                // 0.0415 margins as the column layouts.
                paneHeight = 0.917F;
                float offsetWidth = ((1.0F - paneWidth) / 2.0F);
                float offsetHeight = ((1.0F - paneHeight) / 2.0F);
                bitmap = createNinePatchBitmap(paneBitmapId, (int) (activity.canvasHeight * paneWidth), (int) (activity.canvasWidth * paneHeight));
                activity.insertBitmapInRect(bitmap, offsetWidth, offsetHeight, paneWidth, paneHeight);
                break;
            }
            default: {
                // Two panes in a single column.
                paneWidth = 0.8928F;
                paneHeight = 0.4398F;
                paneStepVertical = paneHeight + 0.0374F;
                offsetHorizontal = (1.0F - paneWidth) / 2.0F;
                offsetVertical = (1.0F - (2 * paneStepVertical - 0.0374F)) / 2.0F;
                bitmap = createNinePatchBitmap(paneBitmapId, (int) (activity.canvasHeight * paneWidth), (int) (activity.canvasWidth * paneHeight));
                for (i = 2; i > 0; i--) {
                    activity.insertBitmapInRect(bitmap, offsetHorizontal, (i - 1) * paneStepVertical + offsetVertical, paneWidth, paneHeight);
                }
                break;
            }
        }

        // The one bitmap is shared by every insert in the chosen case and recycled only after all
        // of them.
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * Stretches a nine-patch resource to width×height. The decoded bitmap's nine-patch chunk is
     * used to build a drawable, which is drawn into a new ARGB_8888 bitmap. The decoded source is
     * recycled, and the caller owns and must recycle the returned bitmap.
     */
    public Bitmap createNinePatchBitmap(int resId, int width, int height) {
        Bitmap source = BitmapFactory.decodeResource(getResources(), resId);
        byte[] padding = source.getNinePatchChunk();
        NinePatchDrawable drawable = new NinePatchDrawable(getResources(), source, padding, new Rect(), null);
        drawable.setBounds(0,0,width,height);
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        drawable.draw(canvas);
        source.recycle();
        return newBitmap;
    }

    /**
     * Tears down the base surface and document and then every layer. The page doc is detached from
     * the surface view before the view is removed and closed. After this layers is null, so init
     * must run again before any list-based method.
     */
    public void release() {
        if (baseSurfaceView != null) {
            baseSurfaceView.setPageDoc(null, false);
            activity.canvasContainer.removeView(baseSurfaceView);
            baseSurfaceView.close();
            baseSurfaceView = null;
        }
        basePageDoc = null;
        // A failure to close the base note doc is only logged, and the field is still cleared.
        if (baseNoteDoc != null) {
            try {
                baseNoteDoc.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            baseNoteDoc = null;
        }
        // Each LayerPage releases its own resources before the list is emptied and dropped.
        if (layers != null) {
            for (int i = 0, n = layers.size(); i < n; i++) {
                LayerPage page = layers.get(i);
                page.release();
            }
            layers.clear();
            layers = null;
        }
    }

    /**
     * Makes layerIndex the selected layer and an out-of-range index is ignored. Both the old and
     * new layers capture thumbnails. The visible surface becomes the layer's own view, or the base
     * view if the layer is hidden. On a real surface change, tool settings, zoom, pan and tool
     * action are copied from the old layer and surface. The old surface is hidden at once, or
     * faded out via HideSurfaceRunnable when showAnimation is true.
     */
    public void selectLayer(int layerIndex, boolean showAnimation) {

        if (layerIndex < 0 || layerIndex >= layers.size()) {
            return;
        }

        // Enable or disable the up and down buttons.
        upLayerButton.setEnabled(layers.size() > layerIndex + 1);
        // Down is enabled only above the bottom layer. With 3 layers, index 2 enables down and, by
        // the line above, disables up.
        downLayerButton.setEnabled(layerIndex > 0);

        // Store the thumbnail for the last selected layer.
        int lastLayerIndex = currentLayerIndex;
        // currentLayerIndex must still index a live layer here, which is why deleteLayer selects
        // another layer before it removes one.
        LayerPage lastLayer = layers.get(currentLayerIndex);
        lastLayer.captureThumbnail();
        lastLayer.view.setSelected(false);

        // Select the current layer.
        currentLayerIndex = layerIndex;
        LayerPage currentLayer = layers.get(currentLayerIndex);
        currentLayer.view.setSelected(true);
        currentLayer.captureThumbnail();

        // Determine the surface view to be used.
        boolean isVisible = currentLayer.checkBox.isChecked();
        // An unchecked layer is edited on the shared base surface, so its own surface view stays
        // hidden.
        SpenSurfaceView surfaceView = isVisible
                                          ? currentLayer.surfaceView
                                          : baseSurfaceView;
        SpenSurfaceView lastSurfaceView = currentSurfaceView;

        // Check for the need for an update.
        if (lastSurfaceView == surfaceView) {
            // Staying on the same surface, for example when moving between two hidden layers that
            // both use the base view, only redraws and skips the copying and the visibility swap.
            surfaceView.updateScreen();
            return;
        }

        // Switch and update the surface views for the chosen layer.
        currentSurfaceView = surfaceView;

        // Settings move only between different layers. Reselecting the same layer after a
        // visibility toggle changes the surface but keeps its settings.
        if (lastLayer != currentLayer) {
            // Sync pen, eraser and text settings.
            lastLayer.hideControls();
            currentLayer.penLayout.setInfo(lastLayer.penLayout.getInfo());
            currentLayer.eraserLayout.setInfo(lastLayer.eraserLayout.getInfo());
            currentLayer.textLayout.setInfo(lastLayer.textLayout.getInfo());
            surfaceView.setPenSettingInfo(lastLayer.penLayout.getInfo());
            surfaceView.setEraserSettingInfo(lastLayer.eraserLayout.getInfo());
            surfaceView.setTextSettingInfo(lastLayer.textLayout.getInfo());
        }

        // Show new and hide old at the same time.
        PointF lastPan = null;
        // On the first switch lastSurfaceView is null, so nothing is copied or hidden; a null pan
        // also leaves the old view untouched.
        if (lastSurfaceView != null) {
            lastPan = lastSurfaceView.getPan();
            if (lastPan != null) {
                // Zooms the new view about (canvasHeight / 2, canvasWidth / 2) to the old ratio
                // before applying the old pan, so the switch does not move the drawing on screen.
                surfaceView.setZoom(activity.canvasHeight / 2, activity.canvasWidth / 2, lastSurfaceView.getZoomRatio());
                surfaceView.setPan(lastPan);
                surfaceView.setToolTypeAction(activity.toolMode, lastSurfaceView.getToolTypeAction(activity.toolMode));
            }
        }

        // The new view is shown and fully refreshed before the old one is hidden, so no frame
        // appears with neither view visible.
        surfaceView.setVisibility(View.VISIBLE);
        surfaceView.updateScreenFrameBuffer();
        surfaceView.updateScreen();
        surfaceView.update();
        if (lastPan != null) {
            if (!showAnimation) {
                lastSurfaceView.setVisibility(View.GONE);
            } else {
                // With animation the old view is made transparent now and finished later in the
                // posted HideSurfaceRunnable.
                lastSurfaceView.setAlpha(0);
                // Finish hiding the last surface view on the UI thread.
                handler.post(new HideSurfaceRunnable(this, lastLayerIndex, isVisible, lastSurfaceView));
            }
        }
    }

    /**
     * Paints the captured bitmaps of every visible layer under the selected one, from the bottom
     * up, so higher layers cover lower ones. Layers without a capture are skipped.
     */
    public void drawLayersBelow(Canvas canvas, Matrix matrix) {
        for (int i = 0; i < currentLayerIndex; i++) {
            LayerPage layer = layers.get(i);
            if (layer.checkBox.isChecked() && layer.captureBitmap != null) {
                canvas.drawBitmap(layer.captureBitmap, matrix, null);
            }
        }
    }

    /**
     * Inflates the panel, sizes its parts from the screen diagonal, wires the five buttons and
     * creates the empty layers list. The buttons send clicks here and hover and touch to the
     * activity.
     */
    public void init(WorkActivity workActivity) {
        activity = workActivity;
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layer_manager, this, true);

        // Calculate the size of UI parts.
        int arrowSize = (int) (activity.screenDiagonal * 0.011F);
        // Example for a diagonal of 2000 px: buttonSize 52, iconPadding 14, margin 1, cellHeight
        // 200, and panelSize below 52 × 5 + 1 × 4 = 264.
        buttonSize = (int) (activity.screenDiagonal * 0.026F);
        iconPadding = (int) (activity.screenDiagonal * 0.00728F);
        margin = (int) (activity.screenDiagonal * 0.00052F);
        spacing = (int) (activity.screenDiagonal * 0.0364F);
        undoSize = (int) (activity.screenDiagonal * 0.028600002F);
        undoPadding = (int) (activity.screenDiagonal * 0.008008F);
        // The panel is exactly wide enough for the five buttons and the four margins between them.
        int panelSize = buttonSize * 5 + margin * 4;
        int slideSize = (int) (activity.screenDiagonal * 0.005F);
        cellHeight = (int) (activity.screenDiagonal * 0.1F);
        // Thumbnails are cellHeight tall and cellHeight / aspectRatio wide, so they keep the
        // canvas aspect.
        thumbnailWidth = (int) (cellHeight / activity.aspectRatio);

        // Set the size and margin of the layer manager.
        mainView = (LinearLayout) findViewById(R.id.main_view);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mainView.getLayoutParams();
        layoutParams.width = panelSize;
        layoutParams.rightMargin = margin + slideSize;
        mainView.setLayoutParams(layoutParams);

        arrowWrapper = (LinearLayout) findViewById(R.id.arrow_wrapper);
        arrowWrapper.setOnClickListener(this);

        // Set the width and height of arrow.
        arrow = (ImageView) findViewById(R.id.arrow);
        // The arrow's selected state doubles as the expanded flag that onClick toggles; the panel
        // starts expanded.
        arrow.setSelected(true);
        layoutParams = (LinearLayout.LayoutParams) arrow.getLayoutParams();
        layoutParams.width = arrowSize;
        layoutParams.height = arrowSize;
        arrow.setLayoutParams(layoutParams);

        // Obtain the list of layers.
        layerList = (LinearLayout) findViewById(R.id.layer_list);

        // Set the size and padding of the add layer button.
        addLayerButton = (ImageView) findViewById(R.id.add_layer);
        addLayerButton.setOnClickListener(this);
        addLayerButton.setOnHoverListener(activity);
        addLayerButton.setOnTouchListener(activity);
        addLayerButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        layoutParams = (LinearLayout.LayoutParams) addLayerButton.getLayoutParams();
        layoutParams.width = buttonSize;
        layoutParams.height = buttonSize;
        layoutParams.rightMargin = margin;
        addLayerButton.setLayoutParams(layoutParams);

        // Set the size and padding of the delete layer button.
        deleteLayerButton = (ImageView) findViewById(R.id.delete_layer);
        deleteLayerButton.setOnClickListener(this);
        deleteLayerButton.setOnHoverListener(activity);
        deleteLayerButton.setOnTouchListener(activity);
        deleteLayerButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        layoutParams = (LinearLayout.LayoutParams) deleteLayerButton.getLayoutParams();
        layoutParams.width = buttonSize;
        layoutParams.height = buttonSize;
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        deleteLayerButton.setLayoutParams(layoutParams);

        // Set the size and padding of the move up layer button.
        upLayerButton = (ImageView) findViewById(R.id.up_layer);
        upLayerButton.setOnClickListener(this);
        upLayerButton.setOnHoverListener(activity);
        upLayerButton.setOnTouchListener(activity);
        upLayerButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        layoutParams = (LinearLayout.LayoutParams) upLayerButton.getLayoutParams();
        layoutParams.width = buttonSize;
        layoutParams.height = buttonSize;
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        upLayerButton.setLayoutParams(layoutParams);

        // Set the size and padding of the move down layer button.
        downLayerButton = (ImageView) findViewById(R.id.down_layer);
        downLayerButton.setOnClickListener(this);
        downLayerButton.setOnHoverListener(activity);
        downLayerButton.setOnTouchListener(activity);
        downLayerButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        layoutParams = (LinearLayout.LayoutParams) downLayerButton.getLayoutParams();
        layoutParams.width = buttonSize;
        layoutParams.height = buttonSize;
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        downLayerButton.setLayoutParams(layoutParams);

        // Set the size and padding of the merge layer button.
        mergeLayerButton = (ImageView) findViewById(R.id.merge_layer);
        mergeLayerButton.setOnClickListener(this);
        mergeLayerButton.setOnHoverListener(activity);
        mergeLayerButton.setOnTouchListener(activity);
        mergeLayerButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        layoutParams = (LinearLayout.LayoutParams) mergeLayerButton.getLayoutParams();
        layoutParams.width = buttonSize;
        layoutParams.height = buttonSize;
        layoutParams.leftMargin = margin;
        mergeLayerButton.setLayoutParams(layoutParams);

        // Must exist before addLayer, selectLayer or loadLayers run, since they all dereference
        // it.
        layers = new LinkedList<>();

        // Initialize menu item for deleting the layer from the layers list.
        Resources resources = getResources();
        deleteMenuItem = new SpenContextMenuItemInfo(
            10,
            resources.getDrawable(R.drawable.delete_layer),
            resources.getDrawable(R.drawable.button_background_normal),
            resources.getDrawable(R.drawable.button_background_pressed),
            activity.getString(R.string.delete),
            true
        );
    }

    /**
     * Collapses the panel by giving the main view zero width, or restores its natural width, and
     * records the state on the arrow.
     */
    public void setPanelExpanded(boolean isExpanded) {
        arrow.setSelected(isExpanded);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mainView.getLayoutParams();
        layoutParams.width = isExpanded ? LinearLayout.LayoutParams.WRAP_CONTENT : 0;
        mainView.setLayoutParams(layoutParams);
    }

    /**
     * Removes a layer and its cell and selects a neighbour. Returns false for an out-of-range
     * index or when the replacement empty layer cannot be created. Deleting the last remaining
     * layer creates a fresh empty one and shows a toast.
     */
    public boolean deleteLayer(int layerIndex) {
        if (layerIndex < 0 || layerIndex >= layers.size()) {
            return false;
        }

        // Pick the layer to select after the deletion; the previous one if the top layer is deleted.
        int newLayerIndex = layerIndex;
        // Deleting the top layer selects the one below. With 3 layers, deleting index 2 gives 1,
        // while deleting index 0 keeps 0, which after removal is the former layer 1.
        if (layers.size() > 1 && layerIndex >= layers.size() - 1) {
            newLayerIndex = layers.size() - 2;
        }
        // Selecting before removal moves currentLayerIndex below a deleted top layer. Otherwise
        // the later selectLayer would read an index past the end of the shrunk list.
        selectLayer(newLayerIndex, false);

        // Delete the cell view from the layer list.
        LayerPage layer = layers.get(layerIndex);
        // The cell view is removed along with the list entry so panel order stays the reverse of
        // list order.
        layers.remove(layerIndex);
        layerList.removeView(layer.view);

        // Destroy the layer.
        layer.release();

        // If there is only one layer left, disable the merge button.
        mergeLayerButton.setEnabled(layers.size() > 1);

        // Create a new empty layer if we have emptied the stack.
        if (layers.size() == 0) {
            // If the list became empty, the replacement layer is added and selected by addLayer
            // itself.
            if (!addLayer(null)) {
                return false;
            }
            Toast.makeText(context, R.string.last_layer_deleted, Toast.LENGTH_LONG).show();
        }
        // Select the next layer in line.
        else {
            // Repeats the selection now that the list has shrunk, which updates the up and down
            // buttons and the surface for the layer now at that index.
            selectLayer(newLayerIndex, false);
        }
        return true;
    }

    /**
     * Copies every object of the background layer underneath the objects of layerIndex, then
     * deletes the background layer. Both indexes must be in range and the background must be
     * strictly below the target, otherwise nothing happens and false is returned.
     */
    public boolean mergeLayers(int layerIndex, int backgroundLayerIndex) {
        if (layerIndex < 0 || layerIndex >= layers.size() || backgroundLayerIndex < 0 || backgroundLayerIndex >= layers.size() || layerIndex <= backgroundLayerIndex) {
            return false;
        }

        // Select the layer.
        selectLayer(layerIndex, false);

        // Copy the background layer's objects beneath this layer's objects.
        LayerPage layer = layers.get(layerIndex);
        // The copies go into the target's page doc, so undo history and capture updates apply to
        // the target layer.
        LayerPage backLayer = layers.get(backgroundLayerIndex);
        ArrayList<SpenObjectBase> backObjectList = backLayer.pageDoc.getObjectList();
        SpenObjectBase object = null;

        // Walking backwards and inserting each copy at 0 keeps the original order. Background [A,
        // B, C] inserts C, then B, then A, giving [A, B, C, …existing objects].
        for (int i = backObjectList.size() - 1; i >= 0; i--) {
            int objectType = backObjectList.get(i).getType();
            // Each copy is a new object of the same class.
            switch (objectType) {
                case SpenObjectBase.TYPE_STROKE:
                    object = new SpenObjectStroke();
                    break;
                case SpenObjectBase.TYPE_TEXT_BOX:
                    object = new SpenObjectTextBox();
                    break;
                case SpenObjectBase.TYPE_IMAGE:
                    object = new SpenObjectImage();
                    break;
                case SpenObjectBase.TYPE_CONTAINER:
                    object = new SpenObjectContainer();
                    break;
            }
            // A fresh object of the matching class receives a copy of the original, so the target
            // never shares objects with the layer about to be deleted.
            object.copy(backObjectList.get(i));
            layer.pageDoc.insertObject(object, 0);
        }
        // Deleting the lower layer shifts the target down by one, so after merging 3 onto 1 the
        // merged layer is at index 2.
        deleteLayer(backgroundLayerIndex);
        return true;
    }

    /**
     * Create a new layer and add it to the layer list.
     * @param pathname Full path of file for new layer. Will be an empty layer
     *          for a null pathname.
     * @return True if successful, false for any error.
     */
    public boolean addLayer(String pathname) {

        // Return failure if this exceeds the layer limit.
        if (layers.size() >= maxLayers) {
            // Refuses to go past maxLayers (10) and tells the user.
            Toast.makeText(context, R.string.layer_count_exceeded, Toast.LENGTH_LONG).show();
            return false;
        }

        // Create an empty layer.
        LayerPage page = new LayerPage(this, context);

        // Prepare the editor views.
        boolean isMainThread = Looper.getMainLooper().getThread() == Thread.currentThread();
        // Views must be built on the UI thread; off it, CreateLayerViewsRunnable does the same
        // setup and cell creation through runOnUiAndWait.
        if (isMainThread) {
            page.setupViews();
            createLayerCell(page);
        } else {
            activity.runOnUiAndWait(new CreateLayerViewsRunnable(this, page));
        }

        // Create the note doc and pageDoc data.
        if (pathname != null) {
            try {
                // The page doc becomes the file's only page if the document is empty, otherwise
                // its last edited page.
                page.noteDoc = new SpenNoteDoc(activity, pathname, activity.canvasHeight, 1, true);
                if (page.noteDoc.getPageCount() == 0) {
                    page.pageDoc = page.noteDoc.appendPage();
                } else {
                    int pageIndex = page.noteDoc.getLastEditedPageIndex();
                    page.pageDoc = page.noteDoc.getPage(pageIndex);
                }
                // Forces a thumbnail capture for content that was loaded rather than drawn.
                page.captureNeeded = true;
            } catch (SpenInvalidPasswordException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SpenUnsupportedTypeException e) {
                e.printStackTrace();
            } catch (SpenUnsupportedVersionException e) {
                e.printStackTrace();
            }
            // Report the failure if the document could not be opened.
            if (page.noteDoc == null || page.pageDoc == null) {
                // Any of the caught exceptions leaves noteDoc or pageDoc null, which is reported
                // here through OpenFailedRunnable and returns false.
                activity.runOnUiAndWait(new OpenFailedRunnable(this, page));
                return false;
            }
        } else {
            try {
                // An empty layer is a new canvasHeight × canvasWidth document with one page.
                page.noteDoc = new SpenNoteDoc(activity, activity.canvasHeight, activity.canvasWidth);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (page.noteDoc == null) {
                return false;
            }
            page.pageDoc = page.noteDoc.appendPage();
            page.pageDoc.setBackgroundColor(Color.TRANSPARENT);
            // The transparent background lets lower layers show through. Clearing history means
            // the new page starts with nothing to undo.
            page.pageDoc.clearHistory();
        }

        // Set event listeners on the page doc.
        page.pageDoc.setHistoryListener(this);
        // Every layer reports to this one listener. The callbacks update whichever layer is
        // current, not the page doc that fired.
        page.pageDoc.setObjectListener(this);

        // Attach the page doc to the surface view when running on the UI thread.
        if (isMainThread) {
            // Running out of memory while attaching the page shows a toast and finishes the
            // activity.
            try {
                page.surfaceView.setPageDoc(page.pageDoc, true);
            } catch (OutOfMemoryError e) {
                showOutOfMemoryError();
            }
            // The new layer is the last in the list, so selecting size − 1 makes it current, and
            // merging is possible once there are two layers.
            page.applySettings();

            // Select this layer.
            selectLayer(layers.size() - 1, false);

            // If there are valid layers to merge, enable the merge button.
            mergeLayerButton.setEnabled(layers.size() > 1);
        } else {
            // Off the UI thread the attach and select steps run as loadLastPageRunnable, waited on
            // through runOnUiAndWait.
            activity.runOnUiAndWait(loadLastPageRunnable);
        }
        return true;
    }

    /**
     * Ends the activity after a long toast.
     */
    public void showOutOfMemoryError() {
        Toast.makeText(activity, R.string.out_of_memory_error, Toast.LENGTH_LONG).show();
        activity.finish();
    }

    public void drawLayersAbove(Canvas canvas, Matrix matrix) {
        // Goes upward from just above the selected layer, so the topmost visible capture is
        // painted last.
        for (int i = currentLayerIndex + 1, n = layers.size(); i < n; i++) {
            LayerPage layer = layers.get(i);
            if (!layer.checkBox.isChecked()) {
                continue;
            }
            if (layer.captureBitmap != null) {
                canvas.drawBitmap(layer.captureBitmap, matrix, null);
            }
        }
    }

    /**
     * Swaps the layer with the one above it in both the list and the panel. Returns false when
     * there is no layer above.
     */
    public boolean moveLayerUp(int layerIndex) {
        if (layers.size() <= layerIndex + 1) {
            return false;
        }

        // Swap the position of the layer and the one above it.
        LayerPage layer = layers.get(layerIndex);
        // Removing and re-adding at layerIndex + 1 is a swap with the neighbour above.
        layers.remove(layerIndex);
        layers.add(layerIndex + 1, layer);

        // Swap the positions in the layer list.
        int viewIndex = layers.size() - (layerIndex + 1) - 1;
        // Panel positions are reversed list positions. With 4 layers, moving index 1 up puts it at
        // list index 2 and view position 4 − 2 − 1 = 1.
        View view = layers.get(layerIndex + 1).view;
        layerList.removeView(view);
        layerList.addView(view, viewIndex);

        // Select the moved layer.
        currentLayerIndex++;
        // When called with currentLayerIndex, as onClick does, the increment keeps the index on
        // the moved layer. selectLayer then sees one layer as both last and current and copies no
        // settings.
        selectLayer(layerIndex + 1, false);

        return true;
    }

    /**
     * Rebuilds the layers from files 0.spd, 1.spd, … in the temp folder or in the work's folder
     * under external storage. Loading stops at the first missing or unreadable file. If none
     * loads, an empty layer is created with the pane template and the stroke tool. Returns false
     * when nothing could be set up or when the activity has already saved its instance state.
     */
    public boolean loadLayers(boolean isTemp) {

        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File rootFile = new File(rootPath + "/Cartoonist");
        rootPath = rootFile.getAbsolutePath();
        String pathname;

        if (isTemp) {
            // Set the appropriate temporary file to read from.
            pathname = rootPath + "/TempCartoonist";
        }
        else {
            // Set the appropriate file to be read from.
            pathname = rootPath + '/' + activity.folderName;
        }

        // File number equals list index, so files load bottom layer first, in the order saveLayers
        // wrote them.
        int layerIndex = 0;
        boolean success = false;

        // Load the layer files in order until one is missing or fails to load.
        while (!activity.instanceStateSaved) {

            // Check to see the file exists, and create the layer from it.
            File file = new File(pathname + '/' + layerIndex + ".spd");
            // Example: with 0.spd, 1.spd and 3.spd present, layers 0 and 1 load and the missing
            // 2.spd ends the loop, so 3.spd is never read.
            if (file.exists() && addLayer(file.getAbsolutePath())) {
                layerIndex++;
                success = true;
                continue;
            }

            // If no layer was loaded, start with an empty layer.
            if (layerIndex == 0 && addLayer(null)) {

                // If a pane template is set, draw it and reset the history.
                if (activity.paneType != -1) {
                    // The template is drawn on the UI thread into the new empty layer.
                    activity.runOnUiAndWait(new PaneBackgroundRunnable(this));

                    // Clear and reset the history.
                    getCurrentPageDoc().clearHistory();
                    // The pane frames are not undoable and do not count as an unsaved change.
                    isModified = false;
                }

                // Attach the settings to the new surface view.
                getCurrentSurfaceView().setToolTypeAction(activity.toolMode, SpenSurfaceView.ACTION_STROKE);

                // An empty layer counts as a successful load.
                success = true;
            }
            break;
        }

        return success;
    }

    /**
     * Merges every visible layer into the lowest visible position and leaves hidden layers alone.
     * Starting from the top, the first visible layer becomes the target. Each lower visible layer
     * is merged into it, and the deletion moves the target down by one. Always returns true.
     */
    public boolean mergeVisibleLayers() {
        int topLayerIndex = -1;

        // Reselect the current layer.
        selectLayer(currentLayerIndex, false);

        // Take all the objects from each visible layer and add them
        // to the top visible layer.
        for (int i = layers.size() - 1; i >= 0; i--) {
            // Indices below i are unaffected by deleting layer i, so the downward scan stays valid
            // while layers are removed.
            LayerPage layer = layers.get(i);
            if (!layer.checkBox.isChecked()) {
                continue;
            }
            if (topLayerIndex == -1) {
                topLayerIndex = i;
            } else {
                if (mergeLayers(topLayerIndex, i)) {
                    // Example with 4 visible layers: the target starts at 3, then merging 2, 1 and
                    // 0 moves it to 2, 1 and finally 0.
                    topLayerIndex--;
                }
            }
        }

        // Reset the history of the merged layer, if there was a visible one.
        if (topLayerIndex != -1) {
            // The merged layer's history is cleared so none of the copy steps can be undone.
            clearLayerHistory(topLayerIndex);
        }

        return true;
    }

    /**
     * Swaps the layer with the one below it in both the list and the panel. Returns false for the
     * bottom layer.
     */
    public boolean moveLayerDown(int layerIndex) {
        if (layerIndex <= 0) {
            return false;
        }

        // Swap the position of the layer and the one below it.
        LayerPage layer = layers.get(layerIndex);
        // Removing and re-adding at layerIndex − 1 is a swap with the neighbour below.
        layers.remove(layerIndex);
        layers.add(layerIndex - 1, layer);

        // Swap the positions in the layer list.
        int viewIndex = layers.size() - (layerIndex - 1) - 1;
        // With 4 layers, moving index 2 down puts it at list index 1 and view position 4 − 1 − 1 =
        // 2.
        View view = layers.get(layerIndex - 1).view;
        layerList.removeView(view);
        layerList.addView(view, viewIndex);

        // Select the moved layer.
        currentLayerIndex--;
        // As in moveLayerUp, the decrement keeps currentLayerIndex on the moved layer when it was
        // the selected one.
        selectLayer(layerIndex - 1, false);

        return true;
    }

    boolean isUsingBaseSurface() {
        // True while the selected layer is hidden, and also while both fields are still null
        // before any base surface or selection exists.
        return (currentSurfaceView == baseSurfaceView);
    }

    public boolean mergeLayerDown(int layerIndex) {
        // Needs a layer below; the bottom layer and out-of-range indexes return false.
        if (layerIndex <= 0 || layerIndex >= layers.size()) {
            return false;
        }

        // Reselect the current layer.
        selectLayer(currentLayerIndex, false);

        // Move all objects from the layer below into this layer.
        if (mergeLayers(layerIndex, layerIndex - 1)) {
            // Reset the history of the merged layer.
            clearLayerHistory(layerIndex - 1);
            // After the merge the lower layer is gone and the merged layer sits at layerIndex − 1,
            // whose history was just cleared.
            return true;
        }

        return false;
    }

    /**
     * Creates the base surface view and its document.
     * @return Operation successful.
     */
    public boolean createBaseDocument() {
        // The surface view is created on the UI thread; if that fails the field stays null and
        // creation stops here.
        activity.runOnUiAndWait(new CreateSurfaceRunnable(this));
        if (baseSurfaceView == null) {
            return false;
        }

        // Set event listeners on the new surface view.
        baseSurfaceView.setColorPickerListener(this);
        // Only the base surface view is given these listeners here.
        baseSurfaceView.setHoverListener(this);
        baseSurfaceView.setPreDrawListener(preDrawListener);
        baseSurfaceView.setPostDrawListener(postDrawListener);

        // Create a base note and page doc.
        try {
            // The base document has the same canvasHeight × canvasWidth size as every empty layer.
            baseNoteDoc = new SpenNoteDoc(activity, activity.canvasHeight, activity.canvasWidth);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If there is a faulty base note, return false.
        if (baseNoteDoc == null) {
            return false;
        }

        // Create and set the base page doc, as well as the object listener.
        basePageDoc = baseNoteDoc.appendPage();
        // Transparent and history-free, so the base page starts blank with nothing to undo.
        basePageDoc.setBackgroundColor(Color.TRANSPARENT);
        basePageDoc.clearHistory();
        // Objects drawn while a hidden layer is selected are routed to HiddenLayerObjectListener.
        basePageDoc.setObjectListener(new HiddenLayerObjectListener(this));

        // Attach the base page to the surface view.
        try {
            baseSurfaceView.setPageDoc(basePageDoc, false);
        } catch (OutOfMemoryError e) {
            // Running out of memory while attaching is reported later via outOfMemoryRunnable, and
            // the method still reports success.
            handler.post(outOfMemoryRunnable);
        }

        // Reaching here returns true even after an out-of-memory error, which is reported
        // separately by the posted runnable.
        return true;
    }

    /**
     * Redoes one step on a layer's page doc and passes the returned history entries to that
     * layer's own surface view for redrawing. Returns false when nothing can be redone. layerIndex
     * is not range-checked.
     */
    public boolean redoLayer(int layerIndex) {
        if (!layers.get(layerIndex).pageDoc.isRedoable()) {
            return false;
        }
        HistoryUpdateInfo[] infos = layers.get(layerIndex).pageDoc.redo();
        layers.get(layerIndex).surfaceView.updateRedo(infos);
        return true;
    }

    public void saveLayers() {

        // The work is stored under Cartoonist/<folderName> on external storage.
        File rootFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Cartoonist");
        String pathname = rootFile.getAbsolutePath() + '/' + activity.folderName;

        // Empty the directory before saving.
        File directory = new File(pathname);
        // Every existing file in the folder is deleted first. Otherwise, saving 3 layers over an
        // earlier 5 would leave 3.spd and 4.spd for loadLayers to load as extra layers.
        if (directory.exists() || directory.mkdirs()) {
            File[] children = directory.listFiles();
            for (File child : children) {
                child.delete();
            }
        } else {
            // If the folder neither exists nor can be created, the save stops and the failure is
            // shown on the UI thread.
            activity.runOnUiAndWait(new SaveFailedToastRunnable(this));
            return;
        }

        // Loop through all the layers and save them individually.
        for (int i = 0, n = layers.size(); i < n; i++) {
            try {
                // Each layer becomes <index>.spd, bottom layer first, matching the order
                // loadLayers reads back.
                layers.get(i).noteDoc.save(directory.getAbsolutePath() + '/' + i + ".spd");
            } catch (IOException e) {
                e.printStackTrace();
                // The first failed layer stops the save, so isModified stays set.
                activity.runOnUiAndWait(new SaveFailedMessageRunnable(this));
                return;
            }
        }

        // Save a complete snapshot of the artwork.
        Bitmap snapshot = getAllLayerBitmapWithWhiteBackground();
        // The snapshot flattens every layer on white. Any failure writing it is ignored and does
        // not block the success report.
        if (snapshot != null) {
            try {
                File snapshotFile = new File(pathname, "/Snapshot.png");
                try (OutputStream outputStream = new FileOutputStream(snapshotFile)) {
                    // Android ignores the quality argument for PNG output, which is lossless.
                    snapshot.compress(Bitmap.CompressFormat.PNG, 85, outputStream);
                    outputStream.flush();
                }
            } catch (Exception e) {
            }
        }

        // The modified and temporarily-saved flags are cleared only after every layer was written.
        isModified = false;
        activity.temporarilySaved = false;
        activity.runOnUiAndWait(new SaveSucceededRunnable(this));
    }

    /**
     * Undoes an earlier action.
     * @param layerIndex Layer to undo.
     * @return Action successful.
     */
    public boolean undoLayer(int layerIndex) {
        // Same as redoLayer in reverse: one undo step, redrawn by that layer's surface view, and
        // false when nothing can be undone.
        if (!layers.get(layerIndex).pageDoc.isUndoable()) {
            return false;
        }
        HistoryUpdateInfo[] infos = layers.get(layerIndex).pageDoc.undo();
        layers.get(layerIndex).surfaceView.updateUndo(infos);
        return true;
    }

    public boolean saveTempLayers() {
        // Writes the same numbered .spd files as saveLayers to the TempCartoonist folder, which
        // loadLayers(true) reads. No snapshot is written, no messages are shown, the modified
        // flags are left as they are, and any failure returns false.
        File rootFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Cartoonist");
        String pathname = rootFile.getAbsolutePath() + "/TempCartoonist";

        // Empty this directory if it exists.
        File directory = new File(pathname);
        if (directory.exists() || directory.mkdirs()) {
            File[] children = directory.listFiles();
            for (File child : children) {
                child.delete();
            }
        } else {
            return false;
        }

        // Loop through all the layers and save them individually.
        for (int i = 0, n = layers.size(); i < n; i++) {
            try {
                layers.get(i).noteDoc.save(directory.getAbsolutePath() + '/' + i + ".spd");
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null when there are no layers. Otherwise it returns a new white canvasHeight ×
     * canvasWidth bitmap with every layer's capture drawn bottom to top, hidden ones included. The
     * caller owns the result.
     */
    public Bitmap getAllLayerBitmapWithWhiteBackground() {
        if (layers.size() < 1) {
            return null;
        }

        Bitmap snapshot = Bitmap.createBitmap(activity.canvasHeight, activity.canvasWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(snapshot);
        canvas.drawRGB(255, 255, 255);
        Matrix matrix = new Matrix();
        for (int i = 0, n = layers.size(); i < n; i++) {
            LayerPage layer = layers.get(i);
            // A layer that has never been captured is marked so that captureThumbnail produces its
            // bitmap before it is drawn.
            if (layer.captureBitmap == null) {
                layer.captureNeeded = true;
            }
            layer.captureThumbnail();
            canvas.drawBitmap(layer.captureBitmap, matrix, null);
        }
        return snapshot;
    }

    int getCanvasMode() {
        return canvasMode;
    }

    LayerPage getCurrentLayer() {
        // Returns null when the index is past the end, for example with an empty list;
        // getCurrentPageDoc does not check for that.
        if (layers.size() <= currentLayerIndex) {
            return null;
        }
        return layers.get(currentLayerIndex);
    }

    SpenPageDoc getCurrentPageDoc() {
        return getCurrentLayer().pageDoc;
    }

    SpenSurfaceView getCurrentSurfaceView() {
        return currentSurfaceView;
    }

    public boolean isModified() {
        return isModified;
    }

    public boolean undoCurrentPage() {
        // Works on the selected layer and redraws through the layer's own surface view, even while
        // the base view is showing.
        SpenPageDoc page = getCurrentPageDoc();
        if (!page.isUndoable()) {
            return false;
        }
        HistoryUpdateInfo[] infos = page.undo();
        getCurrentLayer().surfaceView.updateUndo(infos);
        return true;
    }

    /**
     * The picked color goes into the current layer's pen settings; the info is read, changed and
     * written back for the change to take effect.
     */
    @Override
    public void onChanged(int color, int x, int y) {
        LayerPage layer = getCurrentLayer();
        if (layer.penLayout != null) {
            SpenSettingPenInfo info = layer.penLayout.getInfo();
            info.color = color;
            layer.penLayout.setInfo(info);
        }
    }

    @Override
    public void onClick(View cell) {

        // Panel buttons are matched by id. Anything else is treated as part of a layer cell and
        // matched by view identity in the default branch.
        switch (cell.getId()) {
            case R.id.arrow_wrapper: {
                setPanelExpanded(!arrow.isSelected());
                return;
            }
            case R.id.add_layer: {
                // The modified flag is set even if addLayer refused, for example at the layer
                // limit.
                addLayer(null);
                isModified = true;
                return;
            }
            case R.id.delete_layer: {
                deleteLayer(currentLayerIndex);
                isModified = true;
                return;
            }
            case R.id.up_layer: {
                moveLayerUp(currentLayerIndex);
                isModified = true;
                return;
            }
            case R.id.down_layer: {
                moveLayerDown(currentLayerIndex);
                isModified = true;
                return;
            }
            case R.id.merge_layer: {
                // Offers merging down, merging all visible layers or cancelling; the listeners
                // given to the dialog carry out the chosen action.
                AlertDialog dialog = new AlertDialog.Builder(context)
                                         .setTitle(R.string.merge_layer)
                                         .setMessage(R.string.merge_layer_comment)
                                         .setPositiveButton(R.string.merge_down, new MergeDownClickListener(this))
                                         .setNeutralButton(R.string.merge_visible, new MergeVisibleClickListener(this))
                                         .setNegativeButton(R.string.cancel, new DismissClickListener(this))
                                         .create();
                dialog.show();
                return;
            }
            default: {
                // Cells hold no index, so the layer is found by comparing the clicked view with
                // each page's row, visibility box and undo and redo buttons.
                for (int i = 0, layerCount = layers.size(); i < layerCount; i++) {
                    LayerPage page = layers.get(i);
                    if (cell.equals(page.view)) {
                        // Select the layer.
                        selectLayer(i, true);
                        break;
                    } else if (cell.equals(page.checkBox)) {
                        // Reselect the current layer, or just redraw for another layer.
                        if (i == currentLayerIndex) {
                            // Toggling the selected layer's box reselects it, which switches
                            // between its own surface and the base surface.
                            selectLayer(i, false);
                        } else {
                            // Toggling another layer only redraws the current view, so the
                            // composite of layers above and below shows or drops that layer.
                            getCurrentSurfaceView().updateScreenFrameBuffer();
                            getCurrentSurfaceView().updateScreen();
                            getCurrentSurfaceView().update();
                        }
                        break;
                    } else if (cell.equals(page.undoButton)) {
                        // Select the layer without showing animation.
                        selectLayer(i, false);

                        // Undo the last operation.
                        undoLayer(i);
                        break;
                    } else if (cell.equals(page.redoButton)) {
                        // Select the layer without showing animation.
                        selectLayer(i, false);

                        // Redo the last operation.
                        redoLayer(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Commits from the page docs need no action here.
     */
    @Override
    public void onCommit(SpenPageDoc pageDoc) {
    }

    @Override
    public boolean onHover(View v, MotionEvent event) {
        // The flag records a press of the secondary button during hover, and the toggle happens on
        // the first event without it.
        switch (event.getButtonState()) {
            // Only records the press; nothing changes until the button is released.
            case MotionEvent.BUTTON_SECONDARY: {
                secondaryButtonPressed = true;
                break;
            }

            default: {
                if (secondaryButtonPressed) {
                    secondaryButtonPressed = false;

                    // Toggle the tool action once the secondary button is released.
                    boolean isStrokeAction = getCurrentSurfaceView().getToolTypeAction(activity.toolMode) == SpenSurfaceView.ACTION_STROKE;
                    // The stroke action switches to eraser, and any other action, such as text,
                    // switches to stroke.
                    getCurrentLayer().hideControls();

                    getCurrentSurfaceView().setToolTypeAction(activity.toolMode, isStrokeAction ? SpenSurfaceView.ACTION_ERASER : SpenSurfaceView.ACTION_STROKE);
                    activity.updateToolButtons();
                }
                break;
            }
        }
        return false;
    }

    /**
     * Any change to the page marks the work modified and schedules a thumbnail capture for the
     * current layer. While captureScheduled is true no further task is posted, so a burst of edits
     * leads to one capture after a delay of 1000 ms.
     */
    @Override
    public void onObjectAdded(SpenPageDoc pageDoc, ArrayList<SpenObjectBase> objects, int index) {
        // Mark the page so it can be redrawn.
        isModified = true;
        LayerPage layer = getCurrentLayer();
        layer.captureNeeded = true;
        if (!layer.captureScheduled) {
            layer.captureScheduled = true;
            handler.postDelayed(getCurrentLayer().captureTask, 1000);
        }
    }

    /**
     * Same handling as onObjectAdded, for edited objects.
     */
    @Override
    public void onObjectChanged(SpenPageDoc pageDoc, SpenObjectBase object, int index) {
        // Mark the page so it can be redrawn.
        isModified = true;
        LayerPage layer = getCurrentLayer();
        layer.captureNeeded = true;
        if (!layer.captureScheduled) {
            layer.captureScheduled = true;
            handler.postDelayed(getCurrentLayer().captureTask, 1000);
        }
    }

    /**
     * Same handling as onObjectAdded, for removed objects.
     */
    @Override
    public void onObjectRemoved(SpenPageDoc pageDoc, ArrayList<SpenObjectBase> objects, int index) {
        // Mark the page so it can be redrawn.
        isModified = true;
        LayerPage layer = getCurrentLayer();
        layer.captureNeeded = true;
        if (!layer.captureScheduled) {
            layer.captureScheduled = true;
            handler.postDelayed(getCurrentLayer().captureTask, 1000);
        }
    }

    /**
     * Shows or hides the redo button on the selected layer's cell.
     */
    @Override
    public void onRedoable(SpenPageDoc pageDoc, boolean isRedoable) {
        getCurrentLayer().redoButton.setVisibility(isRedoable ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking drops the pointer index bits, so multi-touch events compare against the plain
        // action codes.
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                isTouching = true;
                break;
            }
            case MotionEvent.ACTION_UP: {
                isTouching = false;
                // Add a text box where the text tool was released.
                if (getCurrentSurfaceView().getToolTypeAction(activity.toolMode) == SpenSurfaceView.ACTION_TEXT) {
                    // Releasing with the text tool creates a text box at the release point, 200
                    // wide and 50 tall in page units.
                    SpenObjectTextBox textBox = new SpenObjectTextBox();
                    // A zero-size rect gives the page point under the finger. With pan (0, 0) and
                    // zoom 1, a release at (300, 400) yields the box (300, 400, 500, 450).
                    RectF pageRect = toPageRect(event.getX(), event.getY(), 0, 0);
                    pageRect.right += 200;
                    pageRect.bottom += 50;

                    textBox.setRect(pageRect, true);
                    SpenPageDoc page = getCurrentPageDoc();
                    page.appendObject(textBox);
                    // The new box is selected right away so it can be typed into. Returning false
                    // lets the surface view handle the event as usual.
                    page.selectObject(textBox);
                    getCurrentSurfaceView().update();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                isTouching = false;
                break;
            }
        }
        return false;
    }

    /**
     * Shows or hides the undo button on the selected layer's cell.
     */
    @Override
    public void onUndoable(SpenPageDoc pageDoc, boolean isUndoable) {
        getCurrentLayer().undoButton.setVisibility(isUndoable ? View.VISIBLE : View.GONE);
    }
}
