/*
 * Checks that ImageFileUtils judges a file by its content rather than its .png name, and that it
 * reports an image's pixel size through BitmapFactory.Options.
 */
package com.dratero.cartoonistfree;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImageFileUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void onlyRealImagesCount() throws Exception {
		// A null path must give false rather than throw.
		assertFalse(ImageFileUtils.isImageFile(null));
		// The file ends in .png but holds text, so a check on the name alone would accept it; the
		// test expects false.
		File text = tmp.newFile("notes.png");
		Files.write(text.toPath(), "just some text, no image".getBytes("UTF-8"));
		assertFalse(ImageFileUtils.isImageFile(text.getPath()));

		File png = tmp.newFile("pic.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// The sizes 37 by 21 differ, so the test would notice if width and height were
			// swapped.
			Bitmap.createBitmap(37, 21, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue("a real PNG is no image", ImageFileUtils.isImageFile(png.getPath()));
		// The returned options must carry outWidth and outHeight matching the saved bitmap.
		BitmapFactory.Options o = ImageFileUtils.readImageBounds(png.getPath());
		assertEquals(37, o.outWidth);
		assertEquals(21, o.outHeight);
	}
}
