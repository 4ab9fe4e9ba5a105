/*
 * Runs the drawing screen for one comic: it sizes a canvas from the display, wires a toolbar of
 * six buttons to a LayerManager, and places images on the current page. onCreate measures the
 * screen and lays out the toolbar with sizes scaled from the display diagonal. It then takes the
 * only permit of loadLock and starts WorkStartupRunnable on a worker thread behind a
 * non-cancelable progress dialog; hideProgress gives the permit back, so runOnUiAndWait can hold a
 * worker until a posted UI action finishes. Pane and speech-bubble pickers and the gallery return
 * through onActivityResult, which turns the result into a SpenObjectImage centered in the current
 * viewport. Button touches and stylus hovers share hoveredViewId and tooltipStartTime to schedule
 * delayed tooltips, while saving, sharing and leaving go through dialogs, SaveAndContinueRunnable
 * and temporary layers kept across instance state.
 */
package com.dratero.cartoonistfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.document.SpenObjectImage;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.engine.SpenSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Semaphore;

/**
 * Acts as the click, hover and touch listener for each toolbar button wired in onCreate; clicks on
 * the layer manager also arrive in onClick.
 */
public class WorkActivity extends Activity implements View.OnClickListener, View.OnHoverListener, View.OnTouchListener  {
	
	public RelativeLayout canvasContainer;
	public RelativeLayout settingsContainer;
	int screenWidth;
	int screenHeight;
	int actionBarHeight;
	/**
	 * screenDiagonal is the pixel diagonal after updateScreenSize scales it up for small screens,
	 * and baseDiagonal keeps the unscaled pixel diagonal.
	 */
	float screenDiagonal;
	float baseDiagonal;
	/**
	 * Set once in onCreate from the longer screen side times 1.1 and the shorter times 0.9, so
	 * 1920 x 1080 gives 2112 x 972; onConfigurationChanged does not recompute them.
	 */
	int canvasWidth;
	int canvasHeight;
	// Base length of the square panes of placement 3: each is 0.2 of it.
	int paneBaseSize;
	/**
	 * Long canvas side over short side, for example 2112 / 972, about 2.17.
	 */
	float aspectRatio;
	String folderName;
	int panePlacement;
	int paneType;
	LayerManager layerManager;
	private FrameLayout rootLayout;
	/**
	 * Shared by the opening and saving flows; each new dialog replaces the reference, and
	 * onSaveInstanceState dismisses whichever one is held.
	 */
	AlertDialog progressDialog;
	boolean layersLoaded;
	boolean destroyed;
	/**
	 * Volatile, so a write made on the UI thread in onSaveInstanceState is visible to other
	 * threads that read it.
	 */
	volatile boolean instanceStateSaved;
	
	/**
	 * Request codes that onActivityResult switches on to decide how a returned result is inserted.
	 */
	private final int paneRequestCode = 1206;
	private final int speechBubbleRequestCode = 1207;
	private final int imageRequestCode = 1208;
	/**
	 * Keeps the editing tip to one toast per activity instance; it is not written to the saved
	 * instance state.
	 */
	boolean editTipShown;
	
	private long touchDownTime;
	private int touchDownX;
	private int touchDownY;
	private int touchSlop;
	/**
	 * Id of the button whose tooltip is pending or shown, or 0 for none; together with
	 * tooltipStartTime it lets showTooltip ignore repeated events from the same button.
	 */
	int hoveredViewId;
	long tooltipStartTime;
	TextView tooltipView;
	Animation tooltipFadeIn;
	Animation tooltipFadeOut;
	Vibrator vibrator;
	
	private ImageView penButton;
	private ImageView eraserButton;
	private ImageView textButton;
	private ImageView paneButton;
	private ImageView speechBubbleButton;
	private ImageView imageButton;
	
	/**
	 * Tool type whose action the surface views are read and set for; initSpen switches it to
	 * finger input when the feature check returns false.
	 */
	public int toolMode = MotionEvent.TOOL_TYPE_STYLUS;
	
	private Spen spen;
	private Thread workThread;
	/**
	 * Holds a single permit: onCreate takes it on the UI thread, hideProgress gives it back, and
	 * runOnUiAndWait waits for it.
	 */
	private Semaphore loadLock = new Semaphore(1);
	
	Handler handler = new Handler(Looper.getMainLooper());
	
	/**
	 * Set only after initSpen succeeds; it gates onClick and the thread join and layer release in
	 * onDestroy.
	 */
	boolean spenReady = false;
	/**
	 * True once temporary layers were written; it travels through the instance state so that a
	 * recreated activity knows there are unsaved changes.
	 */
	boolean temporarilySaved = false;
	
	public File saveFolder;
	
	/**
	 * Both attempts ask for any image type and send the result back under requestCode.
	 */
	private void launchGallery(int requestCode) {
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			// Targets one specific gallery component first; if it is not installed,
			// ActivityNotFoundException sends the same request to whatever app answers a generic
			// content pick.
			intent.setClassName("com.cooliris.media", "com.cooliris.media.Gallery");
			startActivityForResult(intent, requestCode);
		}
		catch (ActivityNotFoundException exception) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			
			startActivityForResult(intent, requestCode);
			exception.printStackTrace();
		}
	}
	
	/**
	 * Positions one shared tooltip TextView near the pointer and schedules it to show after 700
	 * ms, or to hide after 1000 ms if it is already visible. feedbackPressed is true for touches
	 * and false for hovers.
	 */
	private void showTooltip(ImageView button, MotionEvent event, boolean feedbackPressed) {
		int viewId = button.getId();
		CharSequence tooltipText = button.getContentDescription();
		
		// A second event from the button already being tracked schedules nothing new, so no extra
		// runnables pile up.
		if (viewId == hoveredViewId && tooltipStartTime != 0)
			return;
		
		// On a touch that moves to another button, the previous tooltip disappears at once instead
		// of waiting for its hide delay.
		if (feedbackPressed && viewId != hoveredViewId && tooltipView != null) {
			tooltipView.setVisibility(View.GONE);
		}
		
		hoveredViewId = viewId;
		
		if (tooltipView == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			tooltipView = (TextView) inflater.inflate(R.layout.tooltip, null);
			rootLayout.addView(tooltipView);
		}
		
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tooltipView.getLayoutParams();
		// The tooltip opens away from the nearer screen edge: with width 1920 and x 1500 it is
		// right-aligned with rightMargin 420, while x 400 gives left alignment with leftMargin
		// 400.
		boolean aligningRight = (int) event.getRawX() > screenWidth * 0.5f;
		params.leftMargin = aligningRight ? 0 : (int) event.getRawX();
		params.rightMargin = aligningRight ? screenWidth - (int) event.getRawX() : 0;
		
		// The action bar height is read from the theme on first use and cached; a theme value of 0
		// makes it be read again each time.
		if (actionBarHeight == 0) {
			TypedArray styledAttributes = getTheme().obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
			actionBarHeight = (int) styledAttributes.getDimension(0, 0f);
			styledAttributes.recycle();
		}
		
		boolean aligningBottom = event.getRawY() > screenHeight * 0.5f;
		// A top-aligned tooltip subtracts the action bar height, so a touch at raw y 300 with a
		// 96-pixel bar gives topMargin 204.
		params.topMargin = aligningBottom ? 0 : (int) event.getRawY() - actionBarHeight;
		params.bottomMargin = aligningBottom ? screenHeight - (int) event.getRawY() : 0;
		params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
		params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
		params.gravity = (aligningBottom ? Gravity.BOTTOM : Gravity.TOP) | (aligningRight ? Gravity.RIGHT : Gravity.LEFT);
		tooltipView.setLayoutParams(params);
		
		tooltipView.setText(tooltipText);
		// Each call stamps a new start time and hands it to the runnable, so a later call carries
		// a newer token than any runnable still waiting.
		long thisStartTime = System.nanoTime();
		tooltipStartTime = thisStartTime;
		
		if (tooltipView.getVisibility() == View.VISIBLE) {
			handler.postDelayed(new HideTooltipRunnable(this, thisStartTime), 1000);
		}
		else {
			handler.postDelayed(new ShowTooltipRunnable(this, thisStartTime, feedbackPressed), 700);
		}
	}
	
	/**
	 * Shows a non-cancelable save dialog and runs SaveAndContinueRunnable with task on a new
	 * worker thread; the save menu passes a null task. The thread replaces workThread, which
	 * onDestroy joins.
	 */
	void runWithProgress(Runnable task) {
		progressDialog = new AlertDialog.Builder(WorkActivity.this)
		.setTitle(R.string.save)
		.setMessage(R.string.saving_wait_a_moment_please)
		.setCancelable(false)
		.create();
		
		progressDialog.show();
		
		workThread = new Thread(new SaveAndContinueRunnable(this, task));
		workThread.start();
	}
	
	/**
	 * Creates and initializes the pen SDK once; later calls skip straight to marking it ready. On
	 * any exception the instance is dropped and false is returned, and spenReady keeps its
	 * previous value.
	 */
	final boolean initSpen() {
		if (spen == null) {
			spen = new Spen();

			try {
				spen.initialize(this, 5, 1);
				toolMode = spen.isFeatureEnabled(0) ? MotionEvent.TOOL_TYPE_STYLUS : MotionEvent.TOOL_TYPE_FINGER;
			} catch (Exception exception) {
				spen = null;
				exception.printStackTrace();
				return false;
			}
		}
		
		spenReady = true;
		return true;
	}
	
	/**
	 * Only releases the loadLock permit, which wakes a thread blocked in runOnUiAndWait; it does
	 * not touch progressDialog.
	 */
	public void hideProgress() {
		loadLock.release();
	}
	
	// Posts the action to the main thread and blocks until hideProgress() is called
	public void runOnUiAndWait(Runnable action) {
		handler.post(action);
		try {
			// onCreate already took the only permit, so this blocks until the posted action calls
			// hideProgress(). If interrupted, it returns without waiting.
			loadLock.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The factors are fractions of the canvas sizes. For example, canvasHeight 972 and
	 * leftFactor 0.25 give left 243.
	 */
	boolean insertBitmapInRect(Bitmap bitmap, float leftFactor, float topFactor, float widthFactor, float heightFactor) {
		float left = canvasHeight * leftFactor;
		// Top and height scale canvasWidth, so a topFactor of 0.5 with canvasWidth 2112 gives top
		// 1056. The method always returns true.
		float top = canvasWidth * topFactor;
		RectF rect = new RectF(left, top,
				left + canvasHeight * widthFactor,
				top + canvasWidth * heightFactor);
		SpenObjectImage object = new SpenObjectImage();
		object.setRect(rect, true);
		object.setImage(bitmap);
		SpenPageDoc page = layerManager.getCurrentPageDoc();
		page.appendObject(object);
		layerManager.getCurrentSurfaceView().update();
		return true;
	}
	
	/**
	 * Takes only the size from computeBitmapRect and then centers the object in the visible part
	 * of the page under the current pan and zoom. It always returns true.
	 */
	boolean insertBitmap(Bitmap bitmap, int sizeFactor) {
		RectF rect = computeBitmapRect(bitmap, sizeFactor);
		SpenObjectImage object = new SpenObjectImage();
		object.setImage(bitmap);
		
		// Integer division happens before widening, so a canvasHeight of 973 gives 486.
		float viewportCenterX = canvasHeight / 2;
		float viewportCenterY = screenHeight / 2;
		
		SpenSurfaceView surface = layerManager.getCurrentSurfaceView();
		float pageOffsetX = surface.getPan().x;
		float pageOffsetY = surface.getPan().y;
		float zoomFactor = surface.getZoomRatio();
		float pageWidth = rect.width() * zoomFactor;
		float pageHeight = rect.height() * zoomFactor;
		
		// Screen center and size are turned into page units by dividing by the zoom and adding the
		// pan. With zoom 2, pan (100, 50), center (486, 540) and a 648 x 324 rect, the result is
		// left 19, top 158, right 667, bottom 482, which keeps the 648 x 324 size.
		rect = new RectF();
		
		rect.set((viewportCenterX - pageWidth / 2) / zoomFactor + pageOffsetX,
				(viewportCenterY - pageHeight / 2) / zoomFactor + pageOffsetY,
				(viewportCenterX + pageWidth / 2) / zoomFactor + pageOffsetX,
				(viewportCenterY + pageHeight / 2) / zoomFactor + pageOffsetY);
		
		object.setRect(rect, true);
		
		SpenPageDoc page = layerManager.getCurrentPageDoc();
		page.appendObject(object);
		
		surface.update();
		return true;
	}
	
	/**
	 * Returns false without touching the page when the path is not an image file. Otherwise it
	 * places the file like insertBitmap does, using the bounds-only size from
	 * computeImageFileRect.
	 */
	boolean insertImageFile(String path) {
		if (!ImageFileUtils.isImageFile(path))
			return false;
		
		RectF rect = computeImageFileRect(path);
		SpenObjectImage object = new SpenObjectImage();
		object.setImage(path);
		
		float viewportCenterX = canvasHeight / 2;
		float viewportCenterY = screenHeight / 2;
		
		SpenSurfaceView surface = layerManager.getCurrentSurfaceView();
		float pageOffsetX = surface.getPan().x;
		float pageOffsetY = surface.getPan().y;
		float zoomFactor = surface.getZoomRatio();
		float pageWidth = rect.width() * zoomFactor;
		float pageHeight = rect.height() * zoomFactor;
		
		rect = new RectF();
		
		rect.set((viewportCenterX - pageWidth / 2) / zoomFactor + pageOffsetX,
				(viewportCenterY - pageHeight / 2) / zoomFactor + pageOffsetY,
				(viewportCenterX + pageWidth / 2) / zoomFactor + pageOffsetX,
				(viewportCenterY + pageHeight / 2) / zoomFactor + pageOffsetY);
		
		object.setRect(rect, true);
		
		SpenPageDoc page = layerManager.getCurrentPageDoc();
		page.appendObject(object);
		surface.update();
		return true;
	}
	
	/**
	 * bitmapWidth works as a half-extent: the rect is twice it on the long side, centered at
	 * (canvasHeight / 2, screenHeight / 2), and the short side keeps the image's aspect ratio.
	 */
	RectF computeBitmapRect(Bitmap bitmap, int sizeFactor) {
		RectF rect;
		
		int imageWidth = bitmap.getWidth();
		int imageHeight = bitmap.getHeight();
		
		int bitmapWidth;
		// The half-extent is the smaller of canvasHeight and screenHeight divided by sizeFactor,
		// so 972 with a factor of 3 gives 324.
		if (canvasHeight > screenHeight)
			bitmapWidth = screenHeight / sizeFactor;
		else
			bitmapWidth = canvasHeight / sizeFactor;
		int bitmapHeight;
		
		int left = canvasHeight / 2;
		int top = screenHeight / 2;
		
		// Only strictly wider images take this branch; square images go to the else branch and
		// stay square.
		if (imageWidth > imageHeight) {
			// Example: a 400 x 200 image with half-width 324 gets half-height 162, giving rect
			// (162, 378, 810, 702) for center (486, 540).
			bitmapHeight = bitmapWidth * imageHeight / imageWidth;
			top -= bitmapHeight;
			rect = new RectF(left - bitmapWidth, top,
					left + bitmapWidth, top + bitmapHeight + bitmapHeight);
		}
		else {
			bitmapHeight = bitmapWidth;
			// Taller images keep the half-extent as half-height: a 200 x 400 image with 324 gets
			// half-width 162.
			bitmapWidth = bitmapHeight * imageWidth / imageHeight;
			left -= bitmapWidth;
			rect = new RectF(left, top - bitmapHeight,
					left + bitmapWidth + bitmapWidth, top + bitmapHeight);
		}
		
		return rect;
	}
	
	/**
	 * Same sizing as computeBitmapRect with a fixed factor of 4, but it reads only the image
	 * bounds from the file instead of decoding the pixels.
	 */
	RectF computeImageFileRect(String path) {
		RectF rect;
		
		BitmapFactory.Options options = ImageFileUtils.readImageBounds(path);
		int imageWidth = options.outWidth;
		int imageHeight = options.outHeight;
		
		int bitmapWidth;
		if (canvasHeight > screenHeight)
			bitmapWidth = screenHeight / 4;
		else
			bitmapWidth = canvasHeight / 4;
		int bitmapHeight;
		
		int left = canvasHeight / 2;
		int top = screenHeight / 2;
		
		if (imageWidth > imageHeight) {
			bitmapHeight = bitmapWidth * imageHeight / imageWidth;
			top -= bitmapHeight;
			rect = new RectF(left - bitmapWidth, top,
					left + bitmapWidth, top + bitmapHeight + bitmapHeight);
		}
		else {
			bitmapHeight = bitmapWidth;
			bitmapWidth = bitmapHeight * imageWidth / imageHeight;
			left -= bitmapWidth;
			rect = new RectF(left, top - bitmapHeight,
					left + bitmapWidth + bitmapWidth, top + bitmapHeight);
		}
		
		return rect;
	}
	
	/**
	 * Brings MainActivity forward and clears the activities above it in the task; a failure to
	 * start is swallowed, and this method does not finish the activity itself.
	 */
	public void openMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try {
			startActivity(intent);
		} catch (Exception e) {
		}
	}
	
	public void updateScreenSize() {
		try {
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		}
		catch (NoSuchMethodError exception) {
			Display display = getWindowManager().getDefaultDisplay();

			//noinspection deprecation
			screenWidth = display.getWidth();
			//noinspection deprecation
			screenHeight = display.getHeight();
		}
		
		screenDiagonal = (float) Math.sqrt(screenWidth * screenWidth + screenHeight * screenHeight);
		
		//On screens with a diagonal below 1200 dp, scale the diagonal up so that
		//sizes derived from it are computed as if for a 1200 dp diagonal.
		float screenDensity = getResources().getDisplayMetrics().density;
		float screenWidthDp = screenWidth / screenDensity;
		float screenHeightDp = screenHeight / screenDensity;
		float screenDiagonalDp = (float) Math.sqrt(screenWidthDp * screenWidthDp + screenHeightDp * screenHeightDp);
		// The unscaled diagonal is kept before the small-screen scaling below changes
		// screenDiagonal.
		baseDiagonal = screenDiagonal;
		final int thresholdDimensionsDp = 1200;
		// Below the threshold the scaled diagonal always equals 1200 dp in pixels: 1920 x 1080 at
		// density 2 is about 1101 dp, so the pixel diagonal of about 2203 becomes 2400.
		if (screenDiagonalDp < thresholdDimensionsDp) {
			screenDiagonal *= thresholdDimensionsDp / screenDiagonalDp;
		}
	}
	
	/**
	 * Marks pen, eraser or text as selected to match the current surface view's action for
	 * toolMode; it does nothing while there is no current surface view.
	 */
	public void updateToolButtons() {
		if (layerManager.getCurrentSurfaceView() != null) {
			int toolTypeAction = layerManager.getCurrentSurfaceView().getToolTypeAction(toolMode);
			penButton.setSelected(toolTypeAction == SpenSurfaceView.ACTION_STROKE);
			eraserButton.setSelected(toolTypeAction == SpenSurfaceView.ACTION_ERASER);
			textButton.setSelected(toolTypeAction == SpenSurfaceView.ACTION_TEXT);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK || data == null)
            return;
		// The tip is shown before the result is inserted, even if the insertion later fails.
		if (!editTipShown) {
			Toast.makeText(this, R.string.edit_image_objects_tip, Toast.LENGTH_LONG).show();
			editTipShown = true;
		}
        // Pane and bubble pickers return a drawable resource id; 0 is the default when the extra
        // is absent.
        int resourceId = data.getIntExtra("ResourceId", 0);
        Bitmap bitmap;

        switch (requestCode) {
            case paneRequestCode:

                bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
                // The size factor divides the placement size, so panes (3) come out larger than
                // speech bubbles (7).
                insertBitmap(bitmap, 3);

                break;
            case speechBubbleRequestCode:

                bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
                insertBitmap(bitmap, 7);

                break;
            case imageRequestCode:

                Uri imageUri = data.getData();
                // A non-image path makes insertImageFile return false with no message to the user.
                String pathName = ImageFileUtils.getRealPathFromUri(this, imageUri);
                insertImageFile(pathName);

                break;
        }
	}
	
	@Override
	public void onBackPressed() {
		if (layerManager == null) {
			finish();
		}

        // Back undoes the current page first, and the activity only asks to save or finishes when
        // there is nothing left to undo.
        if (!layerManager.undoCurrentPage()) {
            if (layerManager.isModified()) {
                new AlertDialog.Builder(WorkActivity.this)
                        .setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert))
                        .setTitle(R.string.save)
                        .setMessage(R.string.do_you_want_to_save_the_changes)
                        .setPositiveButton(R.string.save, new SaveAndExitListener(this))
                        .setNeutralButton(R.string.do_not_save, new ExitConfirmListener(this))
                        .setNegativeButton(R.string.cancel, new DismissDialogListener(this))
                        .show();
            } else {
                finish();
            }
        }
    }

	@Override
	public void onClick(View v) {
		// All buttons do nothing until the pen SDK has been initialized.
		if (!spenReady) return;
		
		switch(v.getId()) {
		case R.id.layer_manager:
			layerManager.setPanelExpanded(true);
			break;
		case R.id.pen_button:
			if (layerManager.getCurrentSurfaceView() != null) {
				// Tapping the tool that is already active toggles its settings panel; tapping
				// another tool hides the open panels and switches the action.
				if (layerManager.getCurrentSurfaceView().getToolTypeAction(toolMode) == SpenSurfaceView.ACTION_STROKE) {
					if (layerManager.getCurrentLayer().penLayout.isShown()) {
						layerManager.getCurrentLayer().penLayout.setVisibility(View.GONE);
					}
					else {
						layerManager.getCurrentLayer().penLayout.setVisibility(View.VISIBLE);
					}
				}
				else {
					layerManager.getCurrentLayer().hideControls();
					layerManager.getCurrentSurfaceView().setToolTypeAction(toolMode, SpenSurfaceView.ACTION_STROKE);
				}
				
				updateToolButtons();
			}
			break;
		case R.id.eraser_button:
			if (layerManager.getCurrentSurfaceView() != null) {
				if (layerManager.getCurrentSurfaceView().getToolTypeAction(toolMode) == SpenSurfaceView.ACTION_ERASER) {
					if (layerManager.getCurrentLayer().eraserLayout.isShown()) {
						layerManager.getCurrentLayer().eraserLayout.setVisibility(View.GONE);
					}
					else {
						layerManager.getCurrentLayer().eraserLayout.setVisibility(View.VISIBLE);
					}
				}
				else {
					layerManager.getCurrentLayer().hideControls();
					layerManager.getCurrentSurfaceView().setToolTypeAction(toolMode, SpenSurfaceView.ACTION_ERASER);
				}
				
				updateToolButtons();
			}
			break;
		case R.id.text_button:
			if (layerManager.getCurrentSurfaceView() != null) {
				if (layerManager.getCurrentSurfaceView().getToolTypeAction(toolMode) == SpenSurfaceView.ACTION_TEXT) {
					if (layerManager.getCurrentLayer().textLayout.isShown()) {
						layerManager.getCurrentLayer().textLayout.setVisibility(View.GONE);
					}
					else {
						layerManager.getCurrentLayer().textLayout.setVisibility(View.VISIBLE);
					}
				}
				else {
					layerManager.getCurrentLayer().hideControls();
					layerManager.getCurrentSurfaceView().setToolTypeAction(toolMode, SpenSurfaceView.ACTION_TEXT);
				}
				
				updateToolButtons();
			}
			break;
		case R.id.pane_button:
			// Insert pickers are refused while the base surface is the active layer.
			if (layerManager.isUsingBaseSurface()) {
				Toast.makeText(this, R.string.working_on_hidden_layer, Toast.LENGTH_LONG).show();
				return;
			}
			try {
				startActivityForResult(new Intent(this, PaneActivity.class), paneRequestCode);
			} catch (Exception e) {
			}
			break;
		case R.id.speech_bubble_button:
			if (layerManager.isUsingBaseSurface()) {
				Toast.makeText(this, R.string.working_on_hidden_layer, Toast.LENGTH_LONG).show();
				return;
			}
			try {
				startActivityForResult(new Intent(this, SpeechBubbleActivity.class), speechBubbleRequestCode);
			} catch (Exception e) {
			}
			break;
		case R.id.image_button:
			if (layerManager.isUsingBaseSurface()) {
				Toast.makeText(this, R.string.working_on_hidden_layer, Toast.LENGTH_LONG).show();
				return;
			}
			launchGallery(imageRequestCode);
			break;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateScreenSize();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        updateScreenSize();
		// The canvas is landscape-shaped whatever the current orientation: the long side goes to
		// canvasWidth and the short side to canvasHeight.
		canvasWidth = screenWidth > screenHeight ? screenWidth : screenHeight;
		canvasHeight = screenWidth < screenHeight ? screenWidth : screenHeight;
		canvasWidth *= 1.1f;
		canvasHeight *= 0.9f;
		// The page is canvasWidth tall, so four rows of square panes fit its height.
		paneBaseSize = canvasWidth;
		
		aspectRatio = (float) canvasWidth / canvasHeight;
		
		setContentView(R.layout.work);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		Intent intent = getIntent();
		folderName = intent.getStringExtra("FolderName");
		panePlacement = intent.getIntExtra("PanePlacement", -1);
		paneType = intent.getIntExtra("PaneType", -1);
		
		// Toolbar sizes are fractions of the scaled diagonal; a diagonal of 2400 gives a fine
		// margin of 12, button size 81, icon padding 19, a medium margin of 3 and an offset of
		// -12.
		int marginSizeFine = (int) (screenDiagonal * 0.005f);
		int actionBarSize = (int) (screenDiagonal * 0.034f);
		int iconSizeDelta = (int) (screenDiagonal * 0.008160001f);
		int marginSizeMedium = (int) (screenDiagonal * 0.00136f);
		int xActionBarOffset = (int) (screenDiagonal * -0.005f);
		
		rootLayout = (FrameLayout) findViewById(R.id.root);
		layerManager = (LayerManager) findViewById(R.id.layer_manager);
		layerManager.init(this);
		layerManager.setOnClickListener(this);
		
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layerManager.getLayoutParams();
		// Places the layer manager just below the toolbar row.
		params.topMargin = actionBarSize + 4 * marginSizeFine;
		params.rightMargin = xActionBarOffset;
		layerManager.setLayoutParams(params);
		
		LinearLayout toolBox = (LinearLayout) findViewById(R.id.tool_box);
		params = (FrameLayout.LayoutParams) toolBox.getLayoutParams();
		params.leftMargin = marginSizeFine;
		params.topMargin = marginSizeFine;
		params.rightMargin = marginSizeFine;
		toolBox.setLayoutParams(params);
		
		penButton = (ImageView) findViewById(R.id.pen_button);
		penButton.setOnClickListener(this);
		penButton.setOnHoverListener(this);
		penButton.setOnTouchListener(this);
		penButton.setPadding(iconSizeDelta, iconSizeDelta, iconSizeDelta, iconSizeDelta);
		
		LinearLayout.LayoutParams penLp = (LinearLayout.LayoutParams) penButton.getLayoutParams();
		penLp.width = actionBarSize;
		penLp.height = actionBarSize;
		penLp.leftMargin = marginSizeMedium;
		penLp.rightMargin = marginSizeMedium;
		penButton.setLayoutParams(penLp);
		penButton.setSelected(true);
		
		eraserButton = (ImageView) findViewById(R.id.eraser_button);
		eraserButton.setOnClickListener(this);
		eraserButton.setOnHoverListener(this);
		eraserButton.setOnTouchListener(this);
		eraserButton.setPadding(iconSizeDelta, iconSizeDelta, iconSizeDelta, iconSizeDelta);
		
		LinearLayout.LayoutParams eraserLp = (LinearLayout.LayoutParams) eraserButton.getLayoutParams();
		eraserLp.width = actionBarSize;
		eraserLp.height = actionBarSize;
		eraserLp.leftMargin = marginSizeMedium;
		eraserLp.rightMargin = marginSizeMedium;
		eraserButton.setLayoutParams(eraserLp);
		
		textButton = (ImageView) findViewById(R.id.text_button);
		textButton.setOnClickListener(this);
		textButton.setOnHoverListener(this);
		textButton.setOnTouchListener(this);
		textButton.setPadding(iconSizeDelta, iconSizeDelta, iconSizeDelta, iconSizeDelta);
		
		LinearLayout.LayoutParams textLp = (LinearLayout.LayoutParams) textButton.getLayoutParams();
		textLp.width = actionBarSize;
		textLp.height = actionBarSize;
		textLp.leftMargin = marginSizeMedium;
		textButton.setLayoutParams(textLp);
		
		paneButton = (ImageView) findViewById(R.id.pane_button);
		paneButton.setOnClickListener(this);
		paneButton.setOnHoverListener(this);
		paneButton.setOnTouchListener(this);
		paneButton.setPadding(iconSizeDelta, iconSizeDelta, iconSizeDelta, iconSizeDelta);
		
		LinearLayout.LayoutParams paneLp = (LinearLayout.LayoutParams) paneButton.getLayoutParams();
		paneLp.width = actionBarSize;
		paneLp.height = actionBarSize;
		paneLp.rightMargin = marginSizeMedium;
		paneButton.setLayoutParams(paneLp);
		
		speechBubbleButton = (ImageView) findViewById(R.id.speech_bubble_button);
		speechBubbleButton.setOnClickListener(this);
		speechBubbleButton.setOnHoverListener(this);
		speechBubbleButton.setOnTouchListener(this);
		speechBubbleButton.setPadding(iconSizeDelta, iconSizeDelta, iconSizeDelta, iconSizeDelta);
		
		LinearLayout.LayoutParams speechLp = (LinearLayout.LayoutParams) speechBubbleButton.getLayoutParams();
		speechLp.width = actionBarSize;
		speechLp.height = actionBarSize;
		speechLp.leftMargin = marginSizeMedium;
		speechLp.rightMargin = marginSizeMedium;
		speechBubbleButton.setLayoutParams(speechLp);
		
		imageButton = (ImageView) findViewById(R.id.image_button);
		imageButton.setOnClickListener(this);
		imageButton.setOnHoverListener(this);
		imageButton.setOnTouchListener(this);
		imageButton.setPadding(iconSizeDelta, iconSizeDelta, iconSizeDelta, iconSizeDelta);
		
		LinearLayout.LayoutParams imageLp = (LinearLayout.LayoutParams) imageButton.getLayoutParams();
		imageLp.width = actionBarSize;
		imageLp.height = actionBarSize;
		imageLp.leftMargin = marginSizeMedium;
		imageLp.rightMargin = marginSizeMedium;
		imageButton.setLayoutParams(imageLp);
		
		canvasContainer = (RelativeLayout) findViewById(R.id.canvas_container);
		
		settingsContainer = (RelativeLayout) findViewById(R.id.settings_container);
		params = (FrameLayout.LayoutParams) settingsContainer.getLayoutParams();
		params.topMargin = actionBarSize + marginSizeFine;
		params.gravity = Gravity.TOP | Gravity.LEFT;
		settingsContainer.setLayoutParams(params);
		
		// Folder under external storage for saved work; the share action writes its temporary
		// image in the same folder.
		saveFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "Cartoonist");
		
		tooltipFadeIn = AnimationUtils.loadAnimation(this, R.anim.tooltip_fade_in);
		tooltipFadeOut = AnimationUtils.loadAnimation(this, R.anim.tooltip_fade_out);
		
		// A diagonal of 2400 gives a slop of 24 pixels.
		touchSlop = (int) (screenDiagonal * 0.01f);
		
		// The semaphore is new with this instance, so this takes its only permit without blocking
		// and later runOnUiAndWait calls wait for hideProgress.
		try {
			loadLock.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		if (savedInstanceState != null) {
			temporarilySaved = savedInstanceState.getBoolean("TemporarilySaved", false);
			folderName = savedInstanceState.getString("FolderName");
			// A restored instance that had written temporary layers counts as modified, so leaving
			// still asks to save.
			layerManager.isModified = temporarilySaved;
		}
		
		progressDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.open)
			.setMessage(R.string.opening_wait_a_moment_please)
			.setCancelable(false)
			.create();

		progressDialog.show();
			
		// Startup work leaves the UI thread; the dialog stays up and cannot be cancelled
		// meanwhile.
		workThread = new Thread(new WorkStartupRunnable(this));
		workThread.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.work, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The flag is set before cleanup so that code checking it can stop touching views.
		destroyed = true;
		if (tooltipView != null) {
			rootLayout.removeView(tooltipView);
			tooltipView = null;
		}
		
		// Without an initialized pen SDK there is no worker to join and no layer to release.
		if (!spenReady) return;
		
		if (workThread != null) {
			try {
				// Blocks the UI thread for up to 10 seconds while a startup or save thread
				// finishes.
				workThread.join(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			workThread = null;
		}
		
		if (layerManager != null)
			layerManager.release();
	}
	
	@Override
	public boolean onHover(View view, MotionEvent event) {
		int action = event.getAction();
		
		switch(action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_HOVER_ENTER:
			showTooltip((ImageView) view, event, false);
			break;
		// Leaving the tracked button lets a later hover on it start a new tooltip.
		case MotionEvent.ACTION_HOVER_EXIT:
			if (view.getId() == hoveredViewId)
				hoveredViewId = 0;
			break;
		}

        // Hover events are never consumed, so the view still handles them.
        return false;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.save:
			if (layerManager == null) {
				return true;
			}

            // Saving with a null task only saves, with no follow-up action.
            runWithProgress(null);
            break;
		case R.id.share:
			if (layerManager == null) {
				return true;
			}
			try {
				Bitmap bitmap = layerManager.getAllLayerBitmapWithWhiteBackground();

                if (bitmap != null) {
                    String root = Environment.getExternalStorageDirectory().toString();
                    // The same file is overwritten on every share. A failure here is toasted.
                    File tempImage = new File(root, "/" + "Cartoonist" + "/ForSharing_Cartoonist.png");
                    File imageDir = tempImage.getParentFile();
                    if (!imageDir.exists() && !imageDir.mkdirs()) {
                        Toast.makeText(WorkActivity.this, getString(R.string.creating_temporary_image_directory_error) + imageDir.getAbsolutePath(), Toast.LENGTH_LONG).show();
                        return true;
                    }
                    try (OutputStream outputStream = new FileOutputStream(tempImage)) {
                        // PNG is lossless, so the quality value 85 has no effect.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 85, outputStream);
                        outputStream.flush();
                    }

                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    // The image is shared as a plain file URI pointing at the external storage
                    // path.
                    Uri uri = Uri.parse("file://" + tempImage.getAbsolutePath());
                    intent.setType("image/png");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(intent, getString(R.string.share_image_using)));
                }
            } catch (Exception e) {
                Toast.makeText(WorkActivity.this, R.string.share_failed, Toast.LENGTH_LONG).show();
            }
            break;
		case android.R.id.home:
            if (layerManager.isModified()) {
                new AlertDialog.Builder(WorkActivity.this)
                        .setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert))
                        .setTitle(R.string.save)
                        .setMessage(R.string.do_you_want_to_save_the_changes)
                        .setPositiveButton(R.string.save, new ConfirmSaveListener(this))
                        .setNeutralButton(R.string.do_not_save, new ProceedListener(this))
                        .setNegativeButton(R.string.cancel, new DismissListener(this))
                        .show();
            } else {
                openMainActivity();
            }
            // Both branches return false, including after the dialog is shown.
            return false;
		default:
			return false;
		}

        return true;
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Set before dismissing so that other threads can see the instance state was saved.
		instanceStateSaved = true;
		if (progressDialog != null)
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		
		// Temporary layers are written only when there are unsaved changes and layersLoaded
		// is set.
		if (layersLoaded && layerManager.isModified) {
			if (layerManager.saveTempLayers())
				temporarilySaved = true;
		}
		
		if (temporarilySaved) {
			outState.putBoolean("TemporarilySaved", true);
		}
		// folderName is always stored, so a recreated activity reopens the same folder even if the
		// launching intent changes.
		outState.putString("FolderName", folderName);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean consumeEvent = false;

        int action = event.getAction();

		switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Down records the time and position used by the later move and up checks, and
                // schedules a pressed tooltip.
                touchDownTime = System.currentTimeMillis();
                touchDownX = (int) event.getX();
                touchDownY = (int) event.getY();

                showTooltip((ImageView) view, event, true);
                break;
            case MotionEvent.ACTION_MOVE:
                int currentX = (int) event.getX();
                int currentY = (int) event.getY();

                // Leaving a square of 2 x touchSlop around the down point, for example beyond 24
                // pixels either way, drops the button from tooltip tracking.
                if (touchDownX - touchSlop > currentX || touchDownX + touchSlop < currentX ||
                        touchDownY - touchSlop > currentY || touchDownY + touchSlop < currentY) {
                    hoveredViewId = 0;
                }
                break;
            case MotionEvent.ACTION_UP:
                hoveredViewId = 0;

                // Holding for more than 700 ms, the tooltip show delay, turns the touch into a
                // tooltip-only press: with down at 1000 and up at 1800 it is cancelled.
                boolean cancelled = touchDownTime + 700 < System.currentTimeMillis();
                if (cancelled) {
                    view.setPressed(false);
                    // Returning true keeps the view's own touch handling from running, so no click
                    // is performed, and the pressed state is cleared by hand.
                    consumeEvent = true;
                }
                break;
		}
		
		return consumeEvent;
	}
}
