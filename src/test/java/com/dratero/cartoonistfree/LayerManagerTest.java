/*
 * Opens a drawing screen on Cartoon_1 and exercises the layer manager both directly and through
 * its panel buttons: add, delete, move, merge, hide, undo and redo, save and reload. Index 0 of
 * lm.layers is the bottom layer, while the list view shows the top layer first; assertRows checks
 * that mirror after each change. Clicks can post work to the main looper, so idle() runs before
 * their effects are checked.
 */
package com.dratero.cartoonistfree;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LayerManagerTest {
	/**
	 * All three fields are set again by open(), before each test and whenever the load test
	 * reopens the activity.
	 */
	private ActivityController<WorkActivity> controller;
	private WorkActivity activity;
	private LayerManager lm;

	@Before
	public void open() throws Exception {
		// The first layer starts empty here: every object counted in these tests comes from put or
		// stroke.
		controller = WorkTestSupport.open(new Intent(RuntimeEnvironment.getApplication(), WorkActivity.class)
				.putExtra("FolderName", "Cartoon_1.cartoonist").putExtra("PanePlacement", -1).putExtra("PaneType", -1));
		activity = controller.get();
		lm = activity.layerManager;
	}

	private LayerPage page(int i) {
		return lm.layers.get(i);
	}

	/**
	 * Runs the tasks queued on the main looper that are due now, including runnables posted by
	 * clicks.
	 */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/**
	 * Opens the merge dialog and presses one of its buttons. These tests use negative to cancel,
	 * positive to merge down and neutral to merge the visible layers.
	 */
	private void merge(int button) {
		click(R.id.merge_layer);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	/** An image object whose rect starts at (at, at), appended to the page's doc. */
	private void put(LayerPage page, float at) {
		// Each object is 1 by 1, so only its left edge matters to lefts and it identifies the
		// object after a merge.
		SpenObjectImage image = new SpenObjectImage();
		image.setRect(new RectF(at, at, at + 1, at + 1), true);
		page.pageDoc.appendObject(image);
	}

	/** The left edges of the page's objects, bottom first. */
	private float[] lefts(LayerPage page) {
		// The list order is taken as the stacking order, so merged contents can be checked in
		// sequence.
		ArrayList<SpenObjectBase> objects = page.pageDoc.getObjectList();
		float[] lefts = new float[objects.size()];
		for (int i = 0; i < lefts.length; i++) {
			lefts[i] = objects.get(i).getRect().left;
		}
		return lefts;
	}

	/** A pen stroke by finger across the view. */
	private void stroke(View view) {
		// The three events share one down time t and are 1 ms apart. x goes 50, 70, 90 at y 60,
		// drawing a short horizontal line.
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 3; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], 50 + 20 * i, 60, 0));
		}
		idle();
	}

	private void assertToast(int id) {
		assertEquals(activity.getString(id), ShadowToast.getTextOfLatestToast());
	}

	/** The list shows the top layer first. */
	private void assertRows() {
		// Row i of layerList must hold the view of layer n-1-i. With 3 layers, row 0 is layer 2
		// and row 2 is layer 0.
		int n = lm.layers.size();
		assertEquals(n, lm.layerList.getChildCount());
		for (int i = 0; i < n; i++) {
			assertSame(page(n - 1 - i).view, lm.layerList.getChildAt(i));
		}
	}

	/**
	 * Runs the layer jobs through the panel's buttons and checkboxes rather than through direct
	 * calls.
	 */
	@Test
	public void panelButtonsRunTheLayerJobs() {
		LayerPage first = page(0);
		// Adding puts the new layer on top at index 1 and selects it.
		click(R.id.add_layer);
		LayerPage second = page(1);
		assertEquals(1, lm.currentLayerIndex);
		assertRows();

		// A stroke on the selected surface adds one object; the layer's undo and redo buttons
		// remove it and bring it back.
		stroke(second.surfaceView);
		assertEquals(1, second.pageDoc.getObjectList().size());
		second.undoButton.performClick();
		assertTrue(second.pageDoc.getObjectList().isEmpty());
		second.redoButton.performClick();
		assertEquals(1, second.pageDoc.getObjectList().size());

		// Moving down swaps the selected layer with the one under it, and the selection follows it
		// to index 0.
		click(R.id.down_layer);
		assertSame(second, page(0));
		assertEquals(0, lm.currentLayerIndex);
		assertRows();
		click(R.id.up_layer);
		assertSame(second, page(1));
		assertRows();

		// Unchecking hides the current layer. Drawing then goes to the base surface, whose doc
		// stays empty, and a toast warns about it, while the hidden layer keeps its one object.
		second.checkBox.performClick();
		assertFalse(second.checkBox.isChecked());
		assertTrue(lm.isUsingBaseSurface());
		stroke(lm.getCurrentSurfaceView());
		assertTrue(lm.basePageDoc.getObjectList().isEmpty());
		assertToast(R.string.working_on_hidden_layer);
		assertEquals(1, second.pageDoc.getObjectList().size());
		// Checking the box again returns drawing to the layer's own surface.
		second.checkBox.performClick();
		assertFalse(lm.isUsingBaseSurface());
		assertSame(second.surfaceView, lm.getCurrentSurfaceView());

		// first gets one object, so a merge down yields 2: first's one plus second's stroke.
		put(first, 0);
		merge(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, lm.layers.size());
		// The page that remains is the upper one, second, now at index 0.
		merge(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, lm.layers.size());
		assertSame(second, page(0));
		assertEquals(2, second.pageDoc.getObjectList().size());
		// Two more layers are added, with one object on the middle layer. Merging the visible
		// layers folds all three into one layer of 2 + 1 + 0 = 3 objects.
		click(R.id.add_layer);
		put(page(1), 5);
		click(R.id.add_layer);
		merge(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(1, lm.layers.size());
		assertEquals(3, page(0).pageDoc.getObjectList().size());

		// Starting from 1 layer, ten adds stop at 10 layers; the refused add shows a toast.
		for (int i = 0; i < 10; i++) {
			click(R.id.add_layer);
		}
		assertEquals(10, lm.layers.size());
		assertToast(R.string.layer_count_exceeded);
		// Ten deletes from 10 layers never leave the stack empty: the last delete leaves a fresh
		// empty layer and shows its own toast.
		for (int i = 0; i < 10; i++) {
			click(R.id.delete_layer);
		}
		assertEquals(1, lm.layers.size());
		assertTrue(page(0).pageDoc.getObjectList().isEmpty());
		assertToast(R.string.last_layer_deleted);

		// The arrow wrapper toggles the panel. The panel starts expanded, so the first click
		// collapses it to width 0 and unselects the arrow, and the second click restores
		// WRAP_CONTENT.
		click(R.id.arrow_wrapper);
		assertFalse(lm.arrow.isSelected());
		assertEquals(0, lm.mainView.getLayoutParams().width);
		click(R.id.arrow_wrapper);
		assertTrue(lm.arrow.isSelected());
		assertEquals(LinearLayout.LayoutParams.WRAP_CONTENT, lm.mainView.getLayoutParams().width);
	}

	/**
	 * Covers out-of-range deletes, which layer is selected after a delete, and deleting the last
	 * layer.
	 */
	@Test
	public void deleteKeepsAValidSelectionAndRefillsAnEmptyStack() {
		// With null as the argument, two adds give three layers, at indexes 0 to 2.
		lm.addLayer(null);
		lm.addLayer(null);
		LayerPage middle = page(1);
		// Indexes outside 0 to 2 return false and leave all 3 layers in place.
		assertFalse(lm.deleteLayer(3));
		assertFalse(lm.deleteLayer(-1));
		assertEquals(3, lm.layers.size());

		// The top layer goes: the one below is selected.
		assertTrue(lm.deleteLayer(2));
		assertEquals(1, lm.currentLayerIndex);
		assertSame(middle.surfaceView, lm.getCurrentSurfaceView());
		assertRows();
		// Another layer goes: the one above it takes its index and the selection.
		lm.selectLayer(0, false);
		assertTrue(lm.deleteLayer(0));
		assertEquals(0, lm.currentLayerIndex);
		assertSame(middle, page(0));
		assertSame(middle.surfaceView, lm.getCurrentSurfaceView());

		// Deleting the only layer, even one with content, replaces it with a new page that has no
		// objects, no undo history and a checked box.
		put(middle, 0);
		assertTrue(lm.deleteLayer(0));
		assertEquals(1, lm.layers.size());
		LayerPage fresh = page(0);
		assertNotSame(middle, fresh);
		assertTrue(fresh.pageDoc.getObjectList().isEmpty());
		assertFalse(fresh.pageDoc.isUndoable());
		assertTrue(fresh.checkBox.isChecked());
		assertSame(fresh.surfaceView, lm.getCurrentSurfaceView());
		assertRows();
		assertToast(R.string.last_layer_deleted);
	}

	/**
	 * Checks which indexes mergeLayers and mergeLayerDown refuse, and the object order after a
	 * merge.
	 */
	@Test
	public void mergeLayersKeepsOrderAndRefusesBadIndexes() {
		lm.addLayer(null);
		lm.addLayer(null);
		// Layer 0 holds objects at 0 and 1, layer 1 one at 2 and layer 2 one at 3, so left edges
		// show where each object ended up.
		put(page(0), 0);
		put(page(0), 1);
		LayerPage upper = page(1);
		put(upper, 2);
		put(page(2), 3);

		// The first index must be a valid layer above the second: equal, reversed, out-of-range
		// and negative pairs are refused. Merging down the bottom layer or a nonexistent one is
		// refused too, and none of these changes any layer.
		assertFalse(lm.mergeLayers(1, 1));
		assertFalse(lm.mergeLayers(0, 1));
		assertFalse(lm.mergeLayers(3, 0));
		assertFalse(lm.mergeLayers(1, -1));
		assertFalse(lm.mergeLayerDown(0));
		assertFalse(lm.mergeLayerDown(3));
		assertEquals(3, lm.layers.size());
		assertArrayEquals(new float[] {0, 1}, lefts(page(0)), 0);
		assertArrayEquals(new float[] {2}, lefts(upper), 0);

		// [A, B] merged back into [X] gives [A, B, X] on the upper layer, now one index lower.
		assertTrue(lm.mergeLayers(1, 0));
		// Lets the UI work posted by the merge run before the rows are compared.
		idle();
		assertEquals(2, lm.layers.size());
		assertSame(upper, page(0));
		assertEquals(0, lm.currentLayerIndex);
		assertArrayEquals(new float[] {0, 1, 2}, lefts(upper), 0);
		assertRows();
	}

	/**
	 * Checks that a visible merge leaves hidden layers unmerged and still hidden.
	 */
	@Test
	public void mergeVisibleSkipsHiddenLayers() {
		// Four layers, each given one object whose left edge equals its index.
		for (int i = 0; i < 3; i++) {
			lm.addLayer(null);
		}
		LayerPage[] pages = {page(0), page(1), page(2), page(3)};
		for (int i = 0; i < 4; i++) {
			put(pages[i], i);
		}
		// Hiding layers 1 and 3 leaves 0 and 2 visible.
		pages[1].checkBox.performClick();
		pages[3].checkBox.performClick();
		idle();

		merge(DialogInterface.BUTTON_NEUTRAL);
		// Layer 0's object joins layer 2, which remains. The hidden pages each move down one index
		// and stay hidden, so the order becomes pages 1, 2, 3.
		assertEquals(3, lm.layers.size());
		assertSame(pages[1], page(0));
		assertSame(pages[2], page(1));
		assertSame(pages[3], page(2));
		assertArrayEquals(new float[] {0, 2}, lefts(pages[2]), 0);
		assertArrayEquals(new float[] {1}, lefts(pages[1]), 0);
		assertArrayEquals(new float[] {3}, lefts(pages[3]), 0);
		assertFalse(pages[1].checkBox.isChecked());
		assertTrue(pages[2].checkBox.isChecked());
		assertFalse(pages[3].checkBox.isChecked());
		assertRows();
	}

	/**
	 * Checks that moves stop at the bottom and top of the stack and that the rows are reordered to
	 * match.
	 */
	@Test
	public void moveStopsAtTheEdgesAndReordersRows() {
		lm.addLayer(null);
		lm.addLayer(null);
		LayerPage[] pages = {page(0), page(1), page(2)};
		// Layer 2 is the top, so it cannot move up; layer 0 is the bottom, so it cannot move down.
		// Neither refused move changes the order.
		assertFalse(lm.moveLayerUp(2));
		lm.selectLayer(0, false);
		assertFalse(lm.moveLayerDown(0));
		assertSame(pages[0], page(0));
		assertSame(pages[2], page(2));

		// Moving up swaps the layer with the one above it, and the selection and current surface
		// follow the moved page to index 1.
		assertTrue(lm.moveLayerUp(0));
		assertSame(pages[1], page(0));
		assertSame(pages[0], page(1));
		assertEquals(1, lm.currentLayerIndex);
		assertSame(pages[0].surfaceView, lm.getCurrentSurfaceView());
		assertRows();
		assertTrue(lm.moveLayerUp(1));
		assertSame(pages[0], page(2));
		assertRows();
		// Two moves down bring the page back to index 0 with the selection still on it.
		assertTrue(lm.moveLayerDown(2));
		assertTrue(lm.moveLayerDown(1));
		assertSame(pages[0], page(0));
		assertEquals(0, lm.currentLayerIndex);
		assertRows();
	}

	/**
	 * Checks that reloading stops at a missing layer file and reports an unreadable one.
	 */
	@Test
	public void loadStopsAtTheFirstMissingOrUnreadableLayerFile() throws Exception {
		// Three layers, each with one object, are saved through the Save menu item. The test
		// expects one .spd file per layer index, with 2.spd for the top.
		lm.addLayer(null);
		lm.addLayer(null);
		for (int i = 0; i < 3; i++) {
			put(page(i), i);
		}
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.save));
		// The save is started from the menu, so the test waits on the progress display before it
		// looks at the files.
		WorkTestSupport.awaitProgress(activity);
		File folder = new File(Environment.getExternalStorageDirectory(), "Cartoonist/Cartoon_1.cartoonist");
		assertTrue(new File(folder, "2.spd").exists());
		// With 1.spd gone, reloading stops at the gap: only layer 0 comes back, and 2.spd is
		// ignored though it still exists.
		assertTrue(new File(folder, "1.spd").delete());
		controller.destroy();

		// open() replaces controller, activity and lm with the new instance, so the checks below
		// read the reloaded state.
		open();
		assertEquals(1, lm.layers.size());
		assertArrayEquals(new float[] {0}, lefts(page(0)), 0);
		controller.destroy();

		// An unreadable layer file is reported and leaves no layer behind.
		Files.write(new File(folder, "1.spd").toPath(), "no layer".getBytes("UTF-8"));
		// This time 1.spd exists but holds text. The load shows open_failed and keeps only layer
		// 0, and the rows still match.
		open();
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.open_failed)));
		assertEquals(1, lm.layers.size());
		assertRows();
	}

	/**
	 * Checks that each layer's undo and redo icons follow that layer's own history.
	 */
	@Test
	public void undoRedoIconsFollowTheirLayersHistory() {
		LayerPage bottom = page(0);
		lm.addLayer(null);
		LayerPage top = page(1);
		// The object is appended straight to the doc, without a click, yet the top's undo icon
		// shows; the icons react to changes in the doc itself.
		put(top, 1);
		assertEquals(VISIBLE, top.undoButton.getVisibility());
		assertEquals(GONE, top.redoButton.getVisibility());
		// The bottom layer has no history yet, so its undo icon stays hidden.
		assertEquals(GONE, bottom.undoButton.getVisibility());
		top.undoButton.performClick();
		assertEquals(GONE, top.undoButton.getVisibility());
		assertEquals(VISIBLE, top.redoButton.getVisibility());
		top.redoButton.performClick();
		assertEquals(VISIBLE, top.undoButton.getVisibility());
		assertEquals(GONE, top.redoButton.getVisibility());

		// Tapping the bottom's row selects it. After content is added there, both undo icons are
		// visible, so a layer keeps its icon state when it is not the current layer.
		bottom.view.performClick();
		idle();
		put(bottom, 0);
		assertEquals(VISIBLE, bottom.undoButton.getVisibility());
		assertEquals(VISIBLE, top.undoButton.getVisibility());
	}
}
