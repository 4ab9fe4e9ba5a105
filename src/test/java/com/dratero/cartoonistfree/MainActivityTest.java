/*
 * Runs the home screen against folders made under Cartoonist on the emulated external storage. It
 * checks the grid, the blank-paper and wizard entries, delete and rename through the long-press
 * action mode, the purchase and More screens, the timed splash, and the notice shown without Spen
 * support. Grid cells are found by view id: 1 is the wizard entry, 2 the blank paper and 3 each
 * cartoon. Every test starts with an interstitial recorded as shown just now, so no splash request
 * gets in the way unless a test sets an older time.
 */
package com.dratero.cartoonistfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.samsung.android.sdk.pen.Spen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	ActivityController<MainActivity> controller;
	MainActivity main;

	/**
	 * The splash tests call lastAd again with an older time before start().
	 */
	@Before
	public void noAdDue() {
		lastAd(System.currentTimeMillis());
	}

	@After
	public void reset() {
		// deviceSupported is static, so a test that sets it false would otherwise affect the tests
		// that run after it.
		Spen.deviceSupported = true;
	}

	/**
	 * commit() writes synchronously, so the time is stored before the activity reads the
	 * preferences.
	 */
	static void lastAd(long time) {
		RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit()
				.putLong("last_interstitial_shown", time).commit();
	}

	/**
	 * Folder names keep the .cartoonist suffix, while the grid shows names without it.
	 */
	static File dir(String name) {
		return new File(Environment.getExternalStorageDirectory(), "Cartoonist/" + name);
	}

	static File mk(String name) {
		File f = dir(name);
		f.mkdirs();
		return f;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	/**
	 * Collects the name text of every cell with the given id across all rows. All cartoon cells
	 * share id 3, so names(3) yields one entry per cartoon, in grid order.
	 */
	List<String> names(int id) {
		List<String> names = new ArrayList<>();
		ViewGroup rows = main.findViewById(R.id.folder_list_container);
		for (int r = 0; r < rows.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				if (row.getChildAt(c).getId() == id) {
					names.add(((AutoFillTextView) row.getChildAt(c).findViewById(R.id.name)).getText().toString());
				}
			}
		}
		return names;
	}

	Intent next() {
		return shadowOf(main).getNextStartedActivity();
	}

	void toasted(int id) {
		assertEquals(main.getString(id), ShadowToast.getTextOfLatestToast());
	}

	/** Long press on the (only) cartoon cell, then the action mode's item. */
	AlertDialog action(int item) {
		// Uses the first view with id 3, so these helpers suit tests with one cartoon. The long
		// press must start main.actionMode, whose menu item then opens the dialog that is
		// returned.
		assertTrue(main.findViewById(3).performLongClick());
		assertTrue(main.actionMode.getMenu().performIdentifierAction(item, 0));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	@Test
	public void homeGridListsWizardBlankAndCartoonsWithSnapshot() throws Exception {
		// The 12 by 7 snapshot must come back at exactly that size in the cell's thumbnail
		// drawable.
		Bitmap snapshot = Bitmap.createBitmap(12, 7, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(new File(mk("Alpha.cartoonist"), "Snapshot.png"))) {
			snapshot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		start();
		assertEquals(List.of(main.getString(R.string.creation_wizard_multiline)), names(1));
		assertEquals(List.of(main.getString(R.string.create_a_blank_paper_multiline)), names(2));
		assertEquals(List.of("Alpha"), names(3));
		ImageView thumbnail = main.findViewById(3).findViewById(R.id.thumbnail);
		Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
		assertEquals(12, shown.getWidth());
		assertEquals(7, shown.getHeight());
	}

	@Test
	public void nameKeyListenerKeepsTwoLines() {
		EditText text = new EditText(RuntimeEnvironment.getApplication());
		text.setText("a\nb\n");
		// A released Enter on text with two line breaks removes the trailing break, leaving at
		// most two lines.
		new LineLimitKeyListener(null).onKey(text, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("a\nb", text.getText().toString());
	}

	@Test
	public void listCutsAtFirstSuffixAndSkipsPlainFiles() throws Exception {
		// a.cartoonist.bak is listed as a, its name cut at the first .cartoonist. notes lacks the
		// suffix and x.cartoonist is a plain file, so neither is listed.
		mk("a.cartoonist.bak");
		mk("notes");
		assertTrue(dir("x.cartoonist").createNewFile());
		start();
		assertEquals(List.of("a"), names(3));
	}

	@Test
	public void blankPaperOpensWorkOnFirstFreeNameAndTheSavedCartoonIsListedAndOpens() throws Exception {
		start();
		// With no cartoons yet, blank paper opens WorkActivity on Cartoon_1.cartoonist, and a
		// .nomedia file appears in the Cartoonist folder.
		main.findViewById(2).performClick();
		Intent intent = next();
		assertEquals(WorkActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Cartoon_1.cartoonist", intent.getStringExtra("FolderName"));
		assertTrue(dir(".nomedia").isFile());

		// Drawn on, left with Back then Save: the home screen that comes back lists it.
		controller.pause().stop();
		// Home has just been paused and stopped, as when another screen covers it; restart and
		// resume later rebuild its grid.
		ActivityController<WorkActivity> work = WorkTestSupport.open(intent);
		// The first layer gets content with the text A, and a second layer is added, so the reload
		// can be checked for two layers.
		WorkActivityTest.add(work.get(), "A");
		work.get().findViewById(R.id.add_layer).performClick();
		// Back with unsaved work opens a dialog whose positive button saves and then finishes the
		// screen.
		work.get().onBackPressed();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		WorkTestSupport.awaitProgress(work.get());
		assertTrue(work.get().isFinishing());
		work.pause().stop().destroy();
		controller.restart().resume();
		assertEquals(List.of("Cartoon_1"), names(3));

		// Its cell opens it, and the drawing screen loads its layers.
		main.findViewById(3).performClick();
		// Reopened from its cell, the cartoon loads both layers, and layer 0 still holds A.
		WorkActivity opened = WorkTestSupport.open(next()).get();
		assertEquals(2, opened.layerManager.layers.size());
		assertEquals("A", WorkActivityTest.texts(opened.layerManager.layers.get(0).pageDoc));
	}

	@Test
	public void firstFreeNameSkipsTakenOnesAndAllTakenToasts() {
		// With 1 and 3 taken, the first gap, 2, is chosen. Once 1 to 100 all exist, nothing starts
		// and a toast appears, so no number above 100 is tried.
		mk("Cartoon_1.cartoonist");
		mk("Cartoon_3.cartoonist");
		start();
		main.findViewById(2).performClick();
		assertEquals("Cartoon_2.cartoonist", next().getStringExtra("FolderName"));
		for (int n = 1; n <= 100; n++) {
			mk("Cartoon_" + n + ".cartoonist");
		}
		main.findViewById(2).performClick();
		assertNull(next());
		toasted(R.string.too_many_cartoons);
	}

	/** Wide screen: several cells a row, so the rebuilt list must start a fresh row. */
	@Test
	@Config(qualifiers = "w1280dp-h800dp")
	public void deleteAsksAndCancelKeepsOkDeletes() throws Exception {
		File alpha = mk("Alpha.cartoonist");
		// The folder holds a file, so a delete must remove the folder's contents too.
		assertTrue(new File(alpha, "0.spd").createNewFile());
		start();
		// The negative button keeps the folder and ends the action mode.
		press(action(R.id.delete), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(alpha.isDirectory());
		assertNull(main.actionMode);
		// The positive button removes the folder with its file. The grid loses the cartoon but
		// keeps its wizard cell.
		press(action(R.id.delete), AlertDialog.BUTTON_POSITIVE);
		assertFalse(alpha.exists());
		assertEquals(List.of(), names(3));
		assertEquals(1, names(1).size());
	}

	@Test
	public void deleteOfFolderWithFilledSubfolderToastsAndKeepsIt() throws Exception {
		File alpha = mk("Alpha.cartoonist");
		// A file sits inside a subfolder. Delete then fails with a toast, and the folder and its
		// cell remain.
		assertTrue(new File(mk("Alpha.cartoonist/sub"), "f").createNewFile());
		start();
		press(action(R.id.delete), AlertDialog.BUTTON_POSITIVE);
		toasted(R.string.delete_failed);
		assertTrue(alpha.isDirectory());
		assertEquals(List.of("Alpha"), names(3));
	}

	@Test
	public void renameToNewNameMovesFolderAndTakenNameToasts() {
		mk("Alpha.cartoonist");
		start();
		AlertDialog dialog = action(R.id.rename);
		((EditText) shadowOf(dialog).getView()).setText("Beta");
		// The dialog's view is the EditText itself. Renaming moves the folder and keeps the
		// suffix, and the grid shows the new name.
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertFalse(dir("Alpha.cartoonist").exists());
		assertTrue(dir("Beta.cartoonist").isDirectory());
		assertEquals(List.of("Beta"), names(3));
		mk("Gamma.cartoonist");
		dialog = action(R.id.rename);
		((EditText) shadowOf(dialog).getView()).setText("Gamma");
		// Gamma is already taken, so the rename shows a toast and neither folder moves.
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		toasted(R.string.same_named_cartoon_already_exists);
		assertTrue(dir("Beta.cartoonist").isDirectory());
		assertTrue(dir("Gamma.cartoonist").isDirectory());
	}

	@Test
	public void purchaseButtonsOnHomeAndMoreOpenStorePage() {
		start();
		main.findViewById(R.id.purchase_button).performClick();
		Intent home = next();
		assertEquals(Intent.ACTION_VIEW, home.getAction());
		// The More screen's button must open the same action and data as the home button.
		assertNotNull(home.getData());
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.purchase_button).performClick();
		Intent fromMore = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, fromMore.getAction());
		assertEquals(home.getData(), fromMore.getData());
	}

	@Test
	public void moreScreenFindsAppsSharesAndGoesUpHome() {
		start();
		assertTrue(main.onOptionsItemSelected(new RoboMenuItem(R.id.more)));
		Intent intent = next();
		assertEquals(MoreActivity.class.getName(), intent.getComponent().getClassName());
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
		more.findViewById(R.id.find_more_apps_button).performClick();
		Intent browser = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// Only the scheme of the browser intent is checked.
		assertEquals("http", browser.getData().getScheme());
		more.findViewById(R.id.share_button).performClick();
		// Share goes through a chooser that wraps a plain-text SEND carrying some text.
		Intent chooser = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertNotNull(send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(more.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		Intent up = shadowOf(more).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
		// Up goes to MainActivity with CLEAR_TOP, so an existing home instance is reused rather
		// than a new one stacked.
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	/** Starts the splash from the intent the home screen sent for result. */
	Intent splashRequest() {
		// Home must have requested SplashActivity for a result with request code 1.
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SplashActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(1, request.requestCode);
		return request.intent;
	}

	@Test
	public void splashEndsOkWithoutAdAndBackClosesHome() {
		// Time 0 puts the last interstitial far more than fifteen minutes back, so start()
		// requests the splash.
		lastAd(0);
		start();
		Intent request = splashRequest();
		ActivityController<SplashActivity> first = Robolectric.buildActivity(SplashActivity.class, request).create().start().resume();
		assertFalse(first.get().isFinishing());
		// The first splash finishes only after the looper runs, returning RESULT_OK.
		idle();
		assertTrue(first.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(first.get()).getResultCode());
		first.pause();
		// An OK result keeps home open.
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
		idle();
		assertFalse(main.isFinishing());
		ActivityController<SplashActivity> second = Robolectric.buildActivity(SplashActivity.class, request).create().start().resume();
		assertFalse(second.get().isFinishing());
		// Back on the second splash gives RESULT_CANCELED, and that result closes home.
		second.get().onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(second.get()).getResultCode());
		second.pause();
		shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
		idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void splashOnlyAfterFifteenMinutesAndNotRightAfterItReturns() {
		// At 14 minutes no splash is requested; at 16 minutes the next resume requests one. The
		// resume right after its result requests none, and the one after that requests a splash
		// again.
		lastAd(System.currentTimeMillis() - 14 * 60 * 1000);
		start();
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		lastAd(System.currentTimeMillis() - 16 * 60 * 1000);
		controller.pause().resume();
		Intent request = splashRequest();
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
		idle();
		controller.pause().resume();
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		controller.pause().resume();
		splashRequest();
	}

	@Test
	public void cancelledWizardOpensNothing() {
		start();
		main.findViewById(1).performClick();
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CreationWizardActivity.class.getName(), next().getComponent().getClassName());
		// The wizard is started for a result with code 2046. A canceled result starts nothing
		// further.
		assertEquals(2046, request.requestCode);
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, new Intent());
		idle();
		assertNull(next());
	}

	@Test
	public void withoutSpenSupportNoticeShowsAndCellsOnlyToast() {
		// The static switch is set before start(), so home shows the not-supported notice.
		Spen.deviceSupported = false;
		mk("Alpha.cartoonist");
		start();
		assertEquals(View.VISIBLE, main.findViewById(R.id.info_device_not_supported_text).getVisibility());
		// Each of the three cell kinds only shows a toast and starts nothing, for three toasts in
		// all. The delete item then opens no dialog and shows a fourth toast.
		for (int id = 1; id <= 3; id++) {
			main.findViewById(id).performClick();
			assertNull(shadowOf(main).getNextStartedActivityForResult());
			assertNull(next());
		}
		assertEquals(3, ShadowToast.shownToastCount());
		toasted(R.string.device_not_supported);
		assertNull(action(R.id.delete));
		assertEquals(4, ShadowToast.shownToastCount());
	}
}
