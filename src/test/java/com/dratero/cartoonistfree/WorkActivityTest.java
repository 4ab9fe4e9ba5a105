/*
 * Drives WorkActivity under Robolectric through saving, loading, tools, tooltips, inserts,
 * sharing, back and up navigation, and recreation. Every test enters through open, which builds
 * the intent MainActivity sends and waits through WorkTestSupport until loading ends. The activity
 * is then stored in the shared controller field so that later lifecycle calls reach the latest
 * activity. Helpers put text boxes straight into the current page document, read its objects back,
 * and advance the main looper's clock with idle so delayed work such as thumbnail captures and
 * tooltips runs. Files land in the Cartoonist folder on external storage, one folder per cartoon
 * name.
 */
package com.dratero.cartoonistfree;

import static android.app.Activity.RESULT_OK;
import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.sdk.pen.document.*;
import com.samsung.android.sdk.pen.engine.SpenSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WorkActivityTest {
	/**
	 * All saved folders, the share image and the temporary save folder are looked up under this
	 * directory.
	 */
	final File CARTOONIST = new File(Environment.getExternalStorageDirectory(), "Cartoonist");
	/**
	 * Each call to open overwrites this field, so pause, stop and destroy always act on the most
	 * recently opened activity.
	 */
	ActivityController<WorkActivity> controller;

	/** A gallery that answers a content Uri's path as its DATA column. */
	public static class Gallery extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			c.addRow(new Object[] {u.getPath()});
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Opens WorkActivity with the intent MainActivity sends for a new (or a saved) cartoon. */
	WorkActivity open(String name, boolean isNew) throws Exception {
		// The folder name always gets the .cartoonist suffix, so "Saved" opens the folder
		// Saved.cartoonist.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkActivity.class).putExtra("FolderName", name + ".cartoonist");
		// A placement and a type of -1 are what mark the cartoon as new; without them the activity
		// opens the saved folder of that name.
		if (isNew)
			intent.putExtra("PanePlacement", -1).putExtra("PaneType", -1);
		controller = WorkTestSupport.open(intent);
		return controller.get();
	}

	static ArrayList<SpenObjectBase> objects(WorkActivity a) {
		// Returns the live list of the current layer's page, so it reflects later inserts and
		// deletes.
		return a.layerManager.getCurrentPageDoc().getObjectList();
	}

	/**
	 * Appends to the page document directly, not through surface input, with a fixed rectangle of
	 * (10,10)-(90,40).
	 */
	static SpenObjectTextBox add(WorkActivity a, String text) {
		SpenObjectTextBox box = new SpenObjectTextBox();
		box.setRect(new RectF(10, 10, 90, 40), true);
		box.setText(text);
		a.layerManager.getCurrentPageDoc().appendObject(box);
		return box;
	}

	/**
	 * Every object is cast to a text box, so this only suits pages filled by add; a layer holding
	 * "B" then "C" gives "BC".
	 */
	static String texts(SpenPageDoc page) {
		String result = "";
		for (SpenObjectBase object : page.getObjectList())
			result += ((SpenObjectTextBox) object).getText();
		return result;
	}

	static void idle(long ms) {
		// Advances the looper's clock by ms and runs every task that falls due within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static MotionEvent event(int action, int source, long downTime) {
		// The event time is now and the press time is given, at position (1,1) with no meta state;
		// the source is set afterwards because obtain takes none.
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 1, 1, 0);
		event.setSource(source);
		return event;
	}

	static void save(WorkActivity a) throws Exception {
		// The save menu item starts work on a worker thread, so the helper waits for the progress
		// dialog to close before the caller checks files.
		a.onOptionsItemSelected(new RoboMenuItem(R.id.save));
		WorkTestSupport.awaitProgress(a);
	}

	@Test
	public void saveWritesEveryLayerAndSnapshot() throws Exception {
		WorkActivity a = open("Saved", true);
		add(a, "A");
		a.findViewById(R.id.add_layer).performClick();
		add(a, "B");
		save(a);
		File folder = new File(CARTOONIST, "Saved.cartoonist");
		assertTrue(new File(folder, "0.spd").isFile());
		assertTrue(new File(folder, "1.spd").isFile());
		Bitmap snapshot = BitmapFactory.decodeFile(new File(folder, "Snapshot.png").getPath());
		assertEquals(a.layerManager.getCurrentPageDoc().getWidth(), snapshot.getWidth());
		assertEquals(a.getString(R.string.save_succeeded), ShadowToast.getTextOfLatestToast());
		assertFalse(a.layerManager.isModified());
		// A later save with fewer layers leaves no stale layer file.
		a.findViewById(R.id.delete_layer).performClick();
		save(a);
		assertFalse(new File(folder, "1.spd").exists());
	}

	@Test
	public void saveRecyclesTheShownThumbnailOnlyOnceReplaced() throws Exception {
		WorkActivity a = open("Thumb", true);
		LayerPage layer = a.layerManager.getCurrentLayer();
		add(a, "A");
		// Idling 1100 ms lets the thumbnail capture that the first change scheduled run, so first
		// is a real shown bitmap.
		idle(1100);
		Bitmap first = ((BitmapDrawable) layer.thumbnail.getDrawable()).getBitmap();
		add(a, "B");
		a.onOptionsItemSelected(new RoboMenuItem(R.id.save));
		// The worker's thumbnail update waits in the main looper: the thumbnail is checked before each task.
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Looper tasks run one at a time within a 20 s bound; when the looper is idle the test
		// sleeps so the worker thread can post.
		long end = System.currentTimeMillis() + 20000;
		while (a.progressDialog != null && System.currentTimeMillis() < end) {
			if (main.isIdle()) {
				Thread.sleep(1);
				continue;
			}
			assertFalse(((BitmapDrawable) layer.thumbnail.getDrawable()).getBitmap().isRecycled());
			main.runOneTask();
		}
		// After saving, the layer shows a new bitmap and the old one has been recycled, which is
		// only allowed once it is no longer shown.
		assertNotSame(first, ((BitmapDrawable) layer.thumbnail.getDrawable()).getBitmap());
		assertTrue(first.isRecycled());
	}

	@Test
	public void openLoadsTheSavedLayersAndObjects() throws Exception {
		WorkActivity a = open("Old", true);
		add(a, "A");
		a.findViewById(R.id.add_layer).performClick();
		add(a, "B");
		add(a, "C");
		save(a);
		// Opening with isNew false loads the folder written by the save above.
		WorkActivity b = open("Old", false);
		assertEquals(2, b.layerManager.layers.size());
		assertEquals("A", texts(b.layerManager.layers.get(0).pageDoc));
		// After loading, the last layer is the current one, which is why "BC" is read from the
		// current page.
		assertEquals("BC", texts(b.layerManager.getCurrentPageDoc()));
		assertFalse(b.layerManager.isModified());
	}

	@Test
	public void toolButtonsSwitchToolsAndToggleTheirPanels() throws Exception {
		WorkActivity a = open("Tools", true);
		// The activity starts in tool mode 1 and shows the zoom and pan tip.
		assertEquals(1, a.toolMode);
		assertEquals(a.getString(R.string.zoom_pan_tip), ShadowToast.getTextOfLatestToast());
		SpenSurfaceView surface = a.layerManager.getCurrentSurfaceView();
		LayerPage layer = a.layerManager.getCurrentLayer();
		View pen = a.findViewById(R.id.pen_button), eraser = a.findViewById(R.id.eraser_button), text = a.findViewById(R.id.text_button);
		View[] buttons = {eraser, text, pen};
		View[] panels = {layer.eraserLayout, layer.textLayout, layer.penLayout};
		// For each button, the test expects this number from getToolTypeAction(1) after the click:
		// eraser 3, text 7, pen 2.
		int[] actions = {3, 7, 2};
		assertTrue(pen.isSelected());
		for (int i = 0; i < 3; i++) {
			// A first click on an unselected tool only switches tools, selects that button alone
			// and hides every panel. A second click on the now selected button opens its panel.
			buttons[i].performClick();
			assertEquals(actions[i], surface.getToolTypeAction(1));
			for (View button : buttons)
				assertEquals(button == buttons[i], button.isSelected());
			for (View panel : panels)
				assertEquals(View.GONE, panel.getVisibility());
			buttons[i].performClick();
			assertEquals(View.VISIBLE, panels[i].getVisibility());
		}
		// Clicking the already selected pen while its panel shows closes the panel, and the pen
		// action stays 2.
		pen.performClick();
		assertEquals(View.GONE, layer.penLayout.getVisibility());
		assertEquals(2, surface.getToolTypeAction(1));

		// The pen's secondary button toggles pen and eraser when it is released.
		MotionEvent hover = event(MotionEvent.ACTION_HOVER_MOVE, InputDevice.SOURCE_STYLUS, 0);
		// 5 - action swaps 2 and 3. With the eraser's 3 as the target, holding the button still
		// reads 2 and the release switches to 3. The next round goes from 3 back to 2, so only the
		// release toggles.
		for (int action : new int[] {3, 2}) {
			hover.setButtonState(MotionEvent.BUTTON_SECONDARY);
			a.layerManager.onHover(surface, hover);
			assertEquals(5 - action, surface.getToolTypeAction(1));
			hover.setButtonState(0);
			a.layerManager.onHover(surface, hover);
			assertEquals(action, surface.getToolTypeAction(1));
			assertEquals(action == 3, eraser.isSelected());
		}
	}

	@Test
	public void surfaceTextTapControlDeleteClearAllAndColourPick() throws Exception {
		WorkActivity a = open("Canvas", true);
		SpenSurfaceView surface = a.layerManager.getCurrentSurfaceView();
		LayerPage layer = a.layerManager.getCurrentLayer();
		a.findViewById(R.id.text_button).performClick();
		// With the text tool, a tap at (50,60) creates a text box from that point, 200 wide and 50
		// high, giving (50,60)-(250,110), and selects it.
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 60, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 50, 60, 0));
		ArrayList<SpenObjectBase> list = objects(a);
		assertEquals(1, list.size());
		SpenObjectBase box = list.get(0);
		assertEquals(new RectF(50, 60, 250, 110), box.getRect());
		assertSame(box, layer.pageDoc.getSelectedObject());

		// A tap on the control menu's Delete (just above the box) removes the selected object only.
		SpenObjectTextBox other = add(a, "X");
		// The tap at (70,40) lies 20 above the box's top edge of 60, where Delete is. Only the
		// selected box goes, and the box added by add stays.
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 70, 40, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 70, 40, 0));
		list = objects(a);
		assertEquals(1, list.size());
		assertSame(other, list.get(0));

		// The eraser panel's "Clear all" empties the page.
		((ViewGroup) layer.eraserLayout).getChildAt(0).performClick();
		assertTrue(objects(a).isEmpty());

		// A picked colour becomes the pen colour, and strokes drawn afterwards have it.
		a.layerManager.onChanged(0xFF00FF00, 5, 5);
		assertEquals(0xFF00FF00, layer.penLayout.getInfo().color);
		a.findViewById(R.id.pen_button).performClick();
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 140, 120, 0));
		assertEquals(0xFF00FF00, ((SpenObjectStroke) objects(a).get(0)).getColor());
	}

	@Test
	public void tooltipsOnHoverAndLongPress() throws Exception {
		WorkActivity a = open("Tips", true);
		View eraser = a.findViewById(R.id.eraser_button);
		// A mouse hover enter on a button starts the tooltip timer.
		eraser.dispatchGenericMotionEvent(event(MotionEvent.ACTION_HOVER_ENTER, InputDevice.SOURCE_MOUSE, 0));
		idle(600);
		assertEquals(View.GONE, a.tooltipView.getVisibility());
		// Hidden at 600 ms and shown by 750 ms, the tooltip appears after a delay between those
		// two. It is gone again by 1750 ms.
		idle(150);
		assertEquals(View.VISIBLE, a.tooltipView.getVisibility());
		assertEquals(eraser.getContentDescription(), a.tooltipView.getText());
		idle(1000);
		assertEquals(View.GONE, a.tooltipView.getVisibility());

		// A press held past 700 ms shows the tooltip and does not click; a short one clicks.
		SpenSurfaceView surface = a.layerManager.getCurrentSurfaceView();
		for (int held : new int[] {750, 100}) {
			long down = SystemClock.uptimeMillis();
			eraser.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, InputDevice.SOURCE_TOUCHSCREEN, down));
			// The looper clock is advanced so the posted tooltip can show. The wall-clock sleep
			// that follows is what onTouch measures.
			idle(held);
			// onTouch times the press on the wall clock.
			Thread.sleep(held);
			assertEquals(held > 700, a.tooltipView.getVisibility() == View.VISIBLE);
			eraser.dispatchTouchEvent(event(MotionEvent.ACTION_UP, InputDevice.SOURCE_TOUCHSCREEN, down));
			idle(10);
			assertFalse(eraser.isPressed());
			// A long press leaves the pen at 2 and a short one selects the eraser at 3. Either way
			// the button's pressed state is cleared.
			assertEquals(held > 700 ? 2 : 3, surface.getToolTypeAction(1));
		}
	}

	@Test
	public void paneAndSpeechBubbleResultsInsertImages() throws Exception {
		WorkActivity a = open("Insert", true);
		ShadowActivity shadow = shadowOf(a);
		// Each row holds a button id, the request code it must use, the picker it starts and the
		// drawable to hand back as the result.
		Object[][] cases = {{R.id.pane_button, 1206, PaneActivity.class, R.drawable.pane_1},
				{R.id.speech_bubble_button, 1207, SpeechBubbleActivity.class, R.drawable.speech_bubble_1_1}};
		for (Object[] c : cases) {
			a.findViewById((Integer) c[0]).performClick();
			IntentForResult started = shadow.getNextStartedActivityForResult();
			assertEquals(c[1], started.requestCode);
			assertEquals(((Class) c[2]).getName(), started.intent.getComponent().getClassName());
			int count = objects(a).size();
			// receiveResult delivers the picker's answer to the activity, which must append
			// exactly one image object at the end of the page.
			shadow.receiveResult(started.intent, RESULT_OK, new Intent().putExtra("ResourceId", (Integer) c[3]));
			assertEquals(count + 1, objects(a).size());
			assertNotNull(((SpenObjectImage) objects(a).get(count)).getImage());
		}
		assertEquals(a.getString(R.string.edit_image_objects_tip), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void galleryImageInsertedAndNoImageIgnored() throws Exception {
		WorkActivity a = open("Gallery", true);
		a.findViewById(R.id.image_button).performClick();
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1208, started.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
		assertEquals("image/*", started.intent.getType());

		// Registering the provider under the authority "gallery" lets the content Uris below map
		// to absolute file paths.
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		File text = new File(Environment.getExternalStorageDirectory(), "notes.png");
		// The file has a .png name but holds plain text, so it cannot be decoded, and the result
		// must add nothing.
		try (FileOutputStream out = new FileOutputStream(text)) {
			out.write("no image".getBytes());
		}
		shadowOf(a).receiveResult(started.intent, RESULT_OK, new Intent().setData(Uri.parse("content://gallery" + text.getPath())));
		assertTrue(objects(a).isEmpty());

		File image = new File(Environment.getExternalStorageDirectory(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			// A 40 by 20 PNG decodes, and the inserted image keeps its width of 40.
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(a).receiveResult(started.intent, RESULT_OK, new Intent().setData(Uri.parse("content://gallery" + image.getPath())));
		assertEquals(1, objects(a).size());
		assertEquals(40, ((SpenObjectImage) objects(a).get(0)).getImage().getWidth());
	}

	@Test
	public void insertingOnAHiddenLayerIsRefused() throws Exception {
		WorkActivity a = open("Hidden", true);
		// Clicking the layer's checkbox hides the current layer, so all three insert buttons must
		// refuse with a toast each.
		a.layerManager.getCurrentLayer().checkBox.performClick();
		int toasts = ShadowToast.shownToastCount();
		for (int id : new int[] {R.id.pane_button, R.id.speech_bubble_button, R.id.image_button})
			a.findViewById(id).performClick();
		assertEquals(toasts + 3, ShadowToast.shownToastCount());
		assertEquals(a.getString(R.string.working_on_hidden_layer), ShadowToast.getTextOfLatestToast());
		// No picker may start for a hidden layer.
		assertNull(shadowOf(a).getNextStartedActivityForResult());
	}

	@Test
	public void shareWritesPngAndStartsChooser() throws Exception {
		WorkActivity a = open("Share", true);
		add(a, "A");
		a.onOptionsItemSelected(new RoboMenuItem(R.id.share));
		// Sharing writes the whole page at full width and height to a fixed file name, which the
		// send intent inside the chooser then streams.
		File file = new File(CARTOONIST, "ForSharing_Cartoonist.png");
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		SpenPageDoc page = a.layerManager.getCurrentPageDoc();
		assertEquals(page.getWidth(), bitmap.getWidth());
		assertEquals(page.getHeight(), bitmap.getHeight());
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void backUndoesThenAsksToSave() throws Exception {
		WorkActivity a = open("Back", true);
		add(a, "A");
		// The first back undoes the added object instead of leaving.
		a.onBackPressed();
		assertTrue(objects(a).isEmpty());
		assertFalse(a.isFinishing());
		// With nothing left to undo, back shows the save question. The negative button only closes
		// the dialog, and the neutral one leaves without writing the folder.
		a.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(BUTTON_NEGATIVE).performClick();
		idle(0);
		assertFalse(dialog.isShowing());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_NEUTRAL).performClick();
		idle(0);
		assertTrue(a.isFinishing());
		assertFalse(new File(CARTOONIST, "Back.cartoonist").exists());
		// The thumbnail capture that the change scheduled does not outlive the screen.
		controller.pause().stop().destroy();
		idle(2000);

		// Save writes the layers, then finishes; the current (new) layer has nothing to undo.
		WorkActivity b = open("BackSave", true);
		add(b, "A");
		b.findViewById(R.id.add_layer).performClick();
		// The new second layer has no history, so back goes straight to the question, and the
		// positive button saves both layers before finishing.
		b.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
		idle(0);
		WorkTestSupport.awaitProgress(b);
		// Here controller belongs to b, since open replaced it.
		controller.pause().stop().destroy();
		assertTrue(new File(CARTOONIST, "BackSave.cartoonist/1.spd").isFile());
		assertTrue(b.isFinishing());
	}

	@Test
	public void upGoesHomeOrAsksToSave() throws Exception {
		WorkActivity a = open("Up", true);
		RoboMenuItem up = new RoboMenuItem(android.R.id.home);
		// The first pass is unmodified and goes home at once. add then changes the page, so the
		// second pass asks first and goes home only after the neutral button.
		for (int i = 0; i < 2; i++) {
			a.onOptionsItemSelected(up);
			if (i == 1) {
				assertNull(shadowOf(a).getNextStartedActivity());
				ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_NEUTRAL).performClick();
		idle(0);
			}
			Intent home = shadowOf(a).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
			// Home is MainActivity with CLEAR_TOP set, so the existing MainActivity is brought
			// back rather than stacked.
			assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
			add(a, "A");
		}
	}

	@Test
	public void recreationKeepsUnsavedWork() throws Exception {
		WorkActivity a = open("Temp", true);
		SpenSurfaceView surface = a.layerManager.getCurrentSurfaceView();
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 140, 120, 0));
		Bundle state = new Bundle();
		// Saving state with unsaved changes writes the layers to the TempCartoonist folder and
		// records the flag and the real folder name in the bundle.
		controller.saveInstanceState(state);
		assertTrue(state.getBoolean("TemporarilySaved"));
		assertEquals("Temp.cartoonist", state.getString("FolderName"));
		assertTrue(new File(CARTOONIST, "TempCartoonist/0.spd").isFile());
		controller.recreate();
		// recreate gives a new instance that reloads from the temporary save. It still counts as
		// modified and keeps the original folder name, so a later save goes to Temp.cartoonist.
		WorkActivity b = controller.get();
		WorkTestSupport.awaitProgress(b);
		idle(2000);
		assertNotSame(a, b);
		assertTrue(objects(b).get(0) instanceof SpenObjectStroke);
		assertTrue(b.layerManager.isModified());
		assertEquals("Temp.cartoonist", b.folderName);
	}
}
