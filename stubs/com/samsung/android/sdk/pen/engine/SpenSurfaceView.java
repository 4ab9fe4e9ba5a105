// Stand-in for Samsung's S Pen SDK (not served anywhere): the view that shows a page and lets the user draw on it.
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenObjectImage;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.document.SpenPageDoc.HistoryUpdateInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows a page: screen = (page - pan) * zoom. Each tool type (MotionEvent.TOOL_TYPE_*) has an
 * action: 2 draws strokes (the default), 3 erases objects, any other (such as 7, text) leaves the
 * touch to the touch listener. A selected object on the page gets a control with a context menu.
 * The update methods may be called from any thread.
 */
public class SpenSurfaceView extends View {
    public static final int ACTION_STROKE = 2;
    public static final int ACTION_ERASER = 3;
    public static final int ACTION_TEXT = 7;
    private static final float MENU_ITEM_DP = 48;

    private SpenPageDoc pageDoc;
    private final PointF pan = new PointF();
    private float zoom = 1.0f;
    private final HashMap<Integer, Integer> toolTypeActions = new HashMap<>();
    private final SpenSettingPenInfo penInfo = new SpenSettingPenInfo();
    private final SpenSettingEraserInfo eraserInfo = new SpenSettingEraserInfo();
    private final SpenSettingTextInfo textInfo = new SpenSettingTextInfo();

    private SpenColorPickerListener colorPickerListener;
    private SpenHoverListener hoverListener;
    private SpenDrawListener preDrawListener;
    private SpenDrawListener postDrawListener;
    private SpenTouchListener touchListener;
    private SpenControlListener controlListener;

    /** Page points of the stroke being drawn, or null. */
    private ArrayList<PointF> strokePoints;
    /** True while a gesture that started on the control goes to it alone. */
    private boolean gestureOnControl;
    /** The object the open control is on, or null when no control is open. */
    private SpenObjectBase controlObject;
    private ArrayList<SpenContextMenuItemInfo> controlMenu = new ArrayList<>();

    public SpenSurfaceView(Context context) {
        super(context);
    }

    public void setPageDoc(SpenPageDoc pageDoc, boolean update) {
        closeControl();
        strokePoints = null;
        this.pageDoc = pageDoc;
        if (update) {
            update();
        }
    }

    public PointF getPan() {
        return new PointF(pan.x, pan.y);
    }

    public void setPan(PointF position) {
        if (position != null) {
            pan.set(position.x, position.y);
            postInvalidate();
        }
    }

    public float getZoomRatio() {
        return zoom;
    }

    /** Zooms to ratio, keeping the page point under screen point (centerX, centerY) in place. */
    public void setZoom(float centerX, float centerY, float ratio) {
        if (ratio <= 0) {
            return;
        }
        pan.x += centerX / zoom - centerX / ratio;
        pan.y += centerY / zoom - centerY / ratio;
        zoom = ratio;
        postInvalidate();
    }

    public int getToolTypeAction(int toolType) {
        Integer action = toolTypeActions.get(toolType);
        return action == null ? ACTION_STROKE : action;
    }

    public void setToolTypeAction(int toolType, int action) {
        toolTypeActions.put(toolType, action);
        strokePoints = null;
        postInvalidate();
    }

    public void setPenSettingInfo(SpenSettingPenInfo info) {
        penInfo.color = info.color;
        penInfo.size = info.size;
        penInfo.name = info.name;
    }

    public void setEraserSettingInfo(SpenSettingEraserInfo info) {
        eraserInfo.size = info.size;
    }

    public void setTextSettingInfo(SpenSettingTextInfo info) {
        textInfo.size = info.size;
    }

    /** Kept for callers; no tool of this stand-in picks colours, so it is never called. */
    public void setColorPickerListener(SpenColorPickerListener listener) {
        colorPickerListener = listener;
    }

    public void setHoverListener(SpenHoverListener listener) {
        hoverListener = listener;
    }

    public void setPreDrawListener(SpenDrawListener listener) {
        preDrawListener = listener;
    }

    public void setPostDrawListener(SpenDrawListener listener) {
        postDrawListener = listener;
    }

    public void setTouchListener(SpenTouchListener listener) {
        touchListener = listener;
    }

    public void setControlListener(SpenControlListener listener) {
        controlListener = listener;
    }

    /** Opens a control on the page's selected object, closes one whose object is no longer selected, and redraws. */
    public void update() {
        SpenObjectBase selected = pageDoc == null ? null : pageDoc.getSelectedObject();
        if (controlObject != null && controlObject != selected) {
            closeControl();
        }
        if (selected != null && controlObject == null) {
            openControl(selected);
        }
        postInvalidate();
    }

    public void updateScreen() {
        postInvalidate();
    }

    public void updateScreenFrameBuffer() {
        postInvalidate();
    }

    public void updateUndo(HistoryUpdateInfo[] infos) {
        update();
    }

    public void updateRedo(HistoryUpdateInfo[] infos) {
        update();
    }

    public void closeControl() {
        if (controlObject == null) {
            return;
        }
        ArrayList<SpenObjectBase> objects = new ArrayList<>();
        objects.add(controlObject);
        controlObject = null;
        controlMenu = new ArrayList<>();
        if (controlListener != null) {
            controlListener.onClosed(objects);
        }
        postInvalidate();
    }

    /** Drops the page and the listeners. */
    public void close() {
        closeControl();
        pageDoc = null;
        strokePoints = null;
        colorPickerListener = null;
        hoverListener = null;
        preDrawListener = null;
        postDrawListener = null;
        touchListener = null;
        controlListener = null;
    }

    /** The page drawn into a new bitmap of the page size times ratio, without the draw listeners; null without a page. */
    public Bitmap capturePage(float ratio) {
        SpenPageDoc page = pageDoc;
        if (page == null) {
            return null;
        }
        int width = Math.max(1, Math.round(page.getWidth() * ratio));
        int height = Math.max(1, Math.round(page.getHeight() * ratio));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(ratio, ratio);
        drawPage(canvas, page);
        return bitmap;
    }

    /**
     * This stub is a plain View, so after each postInvalidate it redraws the whole page and the
     * control here, on the UI thread. The SDK's view is a SurfaceView that renders into its own
     * surface.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        RectF visible = new RectF(pan.x, pan.y, pan.x + getWidth() / zoom, pan.y + getHeight() / zoom);
        if (preDrawListener != null) {
            preDrawListener.onDraw(canvas, pan.x, pan.y, zoom, 0, 0, visible);
        }
        SpenPageDoc page = pageDoc;
        canvas.save();
        canvas.scale(zoom, zoom);
        canvas.translate(-pan.x, -pan.y);
        if (page != null) {
            drawPage(canvas, page);
        }
        ArrayList<PointF> points = strokePoints;
        if (points != null) {
            drawStroke(canvas, points.toArray(new PointF[0]), penInfo.color, penInfo.size);
        }
        canvas.restore();
        if (postDrawListener != null) {
            postDrawListener.onDraw(canvas, pan.x, pan.y, zoom, 0, 0, visible);
        }
        drawControl(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The control lies over the surface: a gesture that begins on it goes to it alone.
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            gestureOnControl = pageDoc != null && touchControl(event.getX(), event.getY());
        }
        if (gestureOnControl) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                gestureOnControl = false;
            }
            return true;
        }
        if (touchListener != null && touchListener.onTouch(this, event)) {
            return true;
        }
        if (pageDoc == null) {
            return false;
        }
        int toolType = event.getToolType(0);
        if (toolType == MotionEvent.TOOL_TYPE_UNKNOWN) {
            toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        switch (getToolTypeAction(toolType)) {
            case ACTION_STROKE:
                drawStrokeTouch(event, action);
                break;
            case ACTION_ERASER:
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                    erase(toPage(event.getX(), event.getY()));
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if (hoverListener != null && hoverListener.onHover(this, event)) {
            return true;
        }
        return super.onHoverEvent(event);
    }

    private PointF toPage(float x, float y) {
        return new PointF(x / zoom + pan.x, y / zoom + pan.y);
    }

    private void drawStrokeTouch(MotionEvent event, int action) {
        if (action == MotionEvent.ACTION_DOWN) {
            strokePoints = new ArrayList<>();
        }
        ArrayList<PointF> points = strokePoints;
        if (points == null) {
            return;
        }
        if (action == MotionEvent.ACTION_CANCEL) {
            strokePoints = null;
        } else {
            for (int i = 0; i < event.getHistorySize(); i++) {
                points.add(toPage(event.getHistoricalX(i), event.getHistoricalY(i)));
            }
            points.add(toPage(event.getX(), event.getY()));
            if (action == MotionEvent.ACTION_UP) {
                strokePoints = null;
                appendStroke(points);
            }
        }
        postInvalidate();
    }

    private void appendStroke(ArrayList<PointF> points) {
        SpenObjectStroke stroke = new SpenObjectStroke();
        stroke.setPoints(points.toArray(new PointF[0]));
        stroke.setColor(penInfo.color);
        stroke.setPenSize(penInfo.size);
        RectF bounds = new RectF(points.get(0).x, points.get(0).y, points.get(0).x, points.get(0).y);
        for (PointF point : points) {
            bounds.union(point.x, point.y);
        }
        bounds.inset(-penInfo.size / 2, -penInfo.size / 2);
        stroke.setRect(bounds, true);
        pageDoc.appendObject(stroke);
    }

    /** Removes the objects the eraser touches at this page point; the eraser size is in screen pixels. */
    private void erase(PointF point) {
        float radius = eraserInfo.size / 2 / zoom;
        RectF area = new RectF(point.x - radius, point.y - radius, point.x + radius, point.y + radius);
        boolean erased = false;
        for (SpenObjectBase object : pageDoc.getObjectList()) {
            if (!RectF.intersects(object.getRect(), area)) {
                continue;
            }
            if (object instanceof SpenObjectStroke) {
                SpenObjectStroke stroke = (SpenObjectStroke) object;
                if (!strokeNear(stroke.getPoints(), point, radius + stroke.getPenSize() / 2)) {
                    continue;
                }
            }
            pageDoc.removeObject(object);
            erased = true;
        }
        if (erased) {
            update();
        }
    }

    private static boolean strokeNear(PointF[] points, PointF point, float distance) {
        for (int i = 0; i < points.length; i++) {
            PointF a = points[i];
            PointF b = i + 1 < points.length ? points[i + 1] : a;
            float dx = b.x - a.x;
            float dy = b.y - a.y;
            float lengthSquared = dx * dx + dy * dy;
            float t = lengthSquared == 0 ? 0 : ((point.x - a.x) * dx + (point.y - a.y) * dy) / lengthSquared;
            t = Math.max(0, Math.min(1, t));
            float ex = a.x + t * dx - point.x;
            float ey = a.y + t * dy - point.y;
            if (ex * ex + ey * ey <= distance * distance) {
                return true;
            }
        }
        return false;
    }

    private void drawPage(Canvas canvas, SpenPageDoc page) {
        if (page.getBackgroundColor() >>> 24 != 0) {
            Paint background = new Paint();
            background.setColor(page.getBackgroundColor());
            canvas.drawRect(0, 0, page.getWidth(), page.getHeight(), background);
        }
        for (SpenObjectBase object : page.getObjectList()) {
            drawObject(canvas, object);
        }
    }

    private void drawObject(Canvas canvas, SpenObjectBase object) {
        RectF rect = object.getRect();
        if (object instanceof SpenObjectStroke) {
            SpenObjectStroke stroke = (SpenObjectStroke) object;
            drawStroke(canvas, stroke.getPoints(), stroke.getColor(), stroke.getPenSize());
        } else if (object instanceof SpenObjectImage) {
            Bitmap image = ((SpenObjectImage) object).getImage();
            if (image != null && !image.isRecycled()) {
                canvas.drawBitmap(image, null, rect, new Paint(Paint.FILTER_BITMAP_FLAG));
            }
        } else if (object instanceof SpenObjectContainer) {
            for (SpenObjectBase child : ((SpenObjectContainer) object).getObjectList()) {
                drawObject(canvas, child);
            }
        } else if (object instanceof SpenObjectTextBox) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(penInfo.color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            canvas.drawRect(rect, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(textInfo.size);
            canvas.drawText(((SpenObjectTextBox) object).getText(), rect.left + 4, rect.top + textInfo.size, paint);
        }
    }

    private static void drawStroke(Canvas canvas, PointF[] points, int color, float size) {
        if (points.length == 0) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        if (points.length == 1) {
            canvas.drawPoint(points[0].x, points[0].y, paint);
            return;
        }
        Path path = new Path();
        path.moveTo(points[0].x, points[0].y);
        for (int i = 1; i < points.length; i++) {
            path.lineTo(points[i].x, points[i].y);
        }
        canvas.drawPath(path, paint);
    }

    private void openControl(SpenObjectBase object) {
        controlObject = object;
        ArrayList<SpenContextMenuItemInfo> menu = new ArrayList<>();
        if (controlListener != null) {
            ArrayList<SpenObjectBase> objects = new ArrayList<>();
            objects.add(object);
            ArrayList<Rect> rects = new ArrayList<>();
            RectF screen = controlRect(object);
            rects.add(new Rect(Math.round(screen.left), Math.round(screen.top), Math.round(screen.right), Math.round(screen.bottom)));
            PointF point = new PointF(screen.left, screen.top - menuItemSize());
            if (!controlListener.onCreated(objects, rects, menu, new ArrayList<Integer>(), 0, point)) {
                menu.clear();
            }
        }
        controlMenu = menu;
    }

    /** The control object's rect on screen. */
    private RectF controlRect(SpenObjectBase object) {
        RectF rect = object.getRect();
        return new RectF((rect.left - pan.x) * zoom, (rect.top - pan.y) * zoom,
                (rect.right - pan.x) * zoom, (rect.bottom - pan.y) * zoom);
    }

    private float menuItemSize() {
        return MENU_ITEM_DP * getResources().getDisplayMetrics().density;
    }

    /** Menu item i sits in a row just above the control's rect. */
    private RectF menuItemRect(RectF control, int i) {
        float size = menuItemSize();
        float top = Math.max(0, control.top - size);
        return new RectF(control.left + i * size, top, control.left + (i + 1) * size, top + size);
    }

    /**
     * Handles a touch down with a control open: a menu item is reported to the listener, a touch
     * on the object is kept for the control, and a touch elsewhere closes the control and clears
     * the selection. Returns true when the control takes the gesture.
     */
    private boolean touchControl(float x, float y) {
        SpenObjectBase object = controlObject;
        if (object == null) {
            return false;
        }
        RectF control = controlRect(object);
        ArrayList<SpenContextMenuItemInfo> menu = controlMenu;
        for (int i = 0; i < menu.size(); i++) {
            if (menuItemRect(control, i).contains(x, y)) {
                SpenContextMenuItemInfo item = menu.get(i);
                if (item.enabled && controlListener != null) {
                    ArrayList<SpenObjectBase> objects = new ArrayList<>();
                    objects.add(object);
                    controlListener.onMenuSelected(objects, item.id);
                }
                return true;
            }
        }
        if (control.contains(x, y)) {
            return true;
        }
        pageDoc.selectObject(null);
        closeControl();
        return false;
    }

    private void drawControl(Canvas canvas) {
        SpenObjectBase object = controlObject;
        if (object == null) {
            return;
        }
        RectF control = controlRect(object);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF3080FF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setPathEffect(new DashPathEffect(new float[] {8, 8}, 0));
        canvas.drawRect(control, paint);
        ArrayList<SpenContextMenuItemInfo> menu = controlMenu;
        for (int i = 0; i < menu.size(); i++) {
            SpenContextMenuItemInfo item = menu.get(i);
            Rect bounds = new Rect();
            menuItemRect(control, i).round(bounds);
            for (Drawable drawable : new Drawable[] {item.normalBackground, item.image}) {
                if (drawable != null) {
                    drawable.setBounds(bounds);
                    drawable.draw(canvas);
                }
            }
        }
    }
}
