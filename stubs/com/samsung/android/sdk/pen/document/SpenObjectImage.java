// Stand-in for Samsung's S Pen SDK (not served anywhere): an image drawn into its rect.
package com.samsung.android.sdk.pen.document;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Holds its own bitmap, so callers may recycle the bitmap they pass in. */
public class SpenObjectImage extends SpenObjectBase {
    private Bitmap image;

    @Override
    public int getType() {
        return TYPE_IMAGE;
    }

    /** Keeps a copy of the bitmap. */
    public void setImage(Bitmap bitmap) {
        image = bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        changed();
    }

    /** Decodes the image file; an undecodable file leaves the object without an image. */
    public void setImage(String path) {
        image = BitmapFactory.decodeFile(path);
        changed();
    }

    public Bitmap getImage() {
        return image;
    }

    @Override
    void copyData(SpenObjectBase source) {
        Bitmap other = ((SpenObjectImage) source).image;
        image = other == null ? null : other.copy(Bitmap.Config.ARGB_8888, false);
    }

    @Override
    void writeData(DataOutputStream out) throws IOException {
        if (image == null) {
            out.writeInt(0);
            return;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        if (!image.compress(Bitmap.CompressFormat.PNG, 100, png)) {
            throw new IOException("Cannot encode image");
        }
        out.writeInt(png.size());
        png.writeTo(out);
    }

    @Override
    void readData(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0 || length > in.available()) {
            throw new IOException("Bad image length " + length);
        }
        if (length == 0) {
            image = null;
            return;
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        image = BitmapFactory.decodeByteArray(bytes, 0, length);
        if (image == null) {
            throw new IOException("Cannot decode image");
        }
    }
}
