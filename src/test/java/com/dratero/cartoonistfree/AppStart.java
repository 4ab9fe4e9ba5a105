/*
 * Optionally copies a folder tree onto Robolectric's emulated external storage. It then starts
 * whichever activity the package manager reports as the launch entry and prints every cell of that
 * activity's folder grid to standard output. The copy is one level deep: each entry of the source
 * folder becomes a same-named folder under Cartoonist, and that entry's files are copied into it.
 */
package com.dratero.cartoonistfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The app's start on its host here, Robolectric: launches the manifest's launcher activity through
 * its real lifecycle and prints the home screen's cells. Not a test; the README's start command
 * runs it. -Dcartoonist.dir=<folder> copies that Cartoonist folder onto the emulated storage first.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		// Without the property, the activity starts on whatever storage Robolectric provides, so
		// the grid shows only the built-in entries.
		String source = System.getProperty("cartoonist.dir");
		if (source != null) {
			File target = new File(Environment.getExternalStorageDirectory(), "Cartoonist");
			// The source must be a folder whose entries are all folders; deeper subfolders are not
			// walked.
			for (File folder : new File(source).listFiles()) {
				new File(target, folder.getName()).mkdirs();
				for (File file : folder.listFiles()) {
					// Existing files with the same name are overwritten, so running again with the
					// same folder gives the same result.
					Files.copy(file.toPath(), new File(target, folder.getName() + "/" + file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		Context context = RuntimeEnvironment.getApplication();
		// The launcher component is read from the manifest through the package manager, so the
		// class started here follows the manifest rather than a fixed class.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> home = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, post-create, resume and visible in order, so the grid has
		// been built before it is read below.
		Activity activity = Robolectric.buildActivity(home, launch).setup().get();
		System.out.println("Started " + home.getSimpleName() + "; the home screen lists:");
		ViewGroup rows = (ViewGroup) activity.findViewById(R.id.folder_list_container);
		// The container holds rows, and each row holds cells. For each cell the loop prints its
		// view id and its name text, with line breaks turned into spaces so that every cell takes
		// one output line.
		for (int row = 0; row < rows.getChildCount(); row++) {
			ViewGroup cells = (ViewGroup) rows.getChildAt(row);
			for (int cell = 0; cell < cells.getChildCount(); cell++) {
				AutoFillTextView name = (AutoFillTextView) cells.getChildAt(cell).findViewById(R.id.name);
				System.out.println("  [" + cells.getChildAt(cell).getId() + "] " + name.getText().toString().replace('\n', ' '));
			}
		}
	}
}
