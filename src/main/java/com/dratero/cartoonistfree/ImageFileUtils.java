/*
 * Static helpers for image files: turning a content Uri into a filesystem path through the
 * MediaStore DATA column, and reading image headers without decoding pixels. getRealPathFromUri
 * picks its query style from the OS release string and returns an empty string when nothing is
 * found. isImageFile and readImageBounds both set inJustDecodeBounds, so only the header is
 * parsed.
 */
package com.dratero.cartoonistfree;

import android.app.Activity;
import android.content.CursorLoader;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageFileUtils {
    public static String getRealPathFromUri(Activity c, Uri u) {
        String result = "";
        final String release = Build.VERSION.RELEASE;
        // The branch comes from the release text, not the SDK number. "4.4.2" takes the loader
        // path, "2.3.6" takes the managed query with an explicit close, and anything else, such as
        // "5.1", "10" or a null release, takes the last path.
        if ((release != null) && (release.length() > 0) && (release.charAt(0) == '4')) {  //使用Loader的方式来获取文件路径
            final String[] projection = {MediaStore.Images.Media.DATA};
            final CursorLoader loader = new CursorLoader(c, u, projection, null, null, null);
            final Cursor cursor = loader.loadInBackground();
            if (cursor != null) {
                // getColumnIndexOrThrow throws IllegalArgumentException when the provider has no
                // DATA column, and the exception reaches the caller.
                final int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                // The row count, not the result of moveToFirst, decides whether a value is read;
                // with zero rows the result stays empty.
                if (cursor.getCount() > 0) {
                    result = cursor.getString(column_index);
                }
                cursor.close();
            }
        } else if ((release != null) && release.startsWith("2.3")) {   //使用managedQuery方法获取文件路径
            final String[] projection = {MediaStore.Images.Media.DATA};
            final Cursor cursor = c.managedQuery(u, projection, null, null, null);
            if (cursor != null) {
                final int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    result = cursor.getString(column_index);
                }
                // A managed cursor closed by hand would be requeried when the activity restarts.
                c.stopManagingCursor(cursor);
                cursor.close();
            }
        } else {   //使用managedQuery方法获取文件路径
            final String[] projection = {MediaStore.Images.Media.DATA};
            final Cursor cursor = c.managedQuery(u, projection, null, null, null);
            if (cursor != null) {
                final int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                c.startManagingCursor(cursor);
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    result = cursor.getString(column_index);
                }
                c.stopManagingCursor(cursor);
            }
        }
        return result;
    }

    public static boolean isImageFile(String path) {
        if (path == null) {
            return false;
        }
        else {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is parsed, so outMimeType is filled in without allocating pixel
            // memory; it stays null when the format is not recognized.
            options.inJustDecodeBounds = true;
            // Decoded from a stream, which fills in outMimeType on every host; an unreadable file
            // is no image.
            try (InputStream in = new FileInputStream(path)) {
                BitmapFactory.decodeStream(in, null, options);
            } catch (IOException e) {
                return false;
            }
            return (options.outMimeType != null);
        }
    }

    /**
     * Runs a bounds-only decode of the file and returns the options, so callers read outWidth,
     * outHeight and outMimeType without a bitmap being created.
     */
    public static BitmapFactory.Options readImageBounds(String path) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }
}
