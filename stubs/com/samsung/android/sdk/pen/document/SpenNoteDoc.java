// Stand-in for Samsung's S Pen SDK (not served anywhere): a note of pages, saved in the stand-in's own file format.
package com.samsung.android.sdk.pen.document;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * File format (big-endian, DataOutputStream): magic, version, note width, note height, page count;
 * per page: width, height, background colour, object count, objects. Each object: type, rect
 * (left, top, right, bottom as floats), then its own data: a stroke its colour, pen size, float
 * count and x, y floats; a text box its text (UTF); an image its PNG byte count and bytes (0 for
 * none); a container its child count and children.
 */
public class SpenNoteDoc {
    private static final int MAGIC = 0x53504E44;
    private static final int VERSION = 1;

    private final int width;
    private final int height;
    private final ArrayList<SpenPageDoc> pages = new ArrayList<>();
    private int lastEditedPageIndex = -1;
    private boolean closed;

    /** An empty note whose pages are width × height. */
    public SpenNoteDoc(Context context, int width, int height) throws IOException {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Bad page size " + width + "x" + height);
        }
        this.width = width;
        this.height = height;
    }

    /**
     * Reads a note written by save. Pages keep the size they were saved with; width, mode and
     * the last flag are accepted and not used.
     */
    public SpenNoteDoc(Context context, String path, int width, int mode, boolean editable)
            throws IOException, SpenInvalidPasswordException, SpenUnsupportedTypeException,
            SpenUnsupportedVersionException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Files.readAllBytes(new File(path).toPath())));
        if (in.available() < 8 || in.readInt() != MAGIC) {
            throw new IOException("Not a note file: " + path);
        }
        int version = in.readInt();
        if (version != VERSION) {
            throw new SpenUnsupportedVersionException("Unknown note file version " + version);
        }
        this.width = in.readInt();
        this.height = in.readInt();
        int pageCount = in.readInt();
        if (this.width <= 0 || this.height <= 0 || pageCount < 0 || pageCount > in.available()) {
            throw new IOException("Corrupt note file: " + path);
        }
        for (int i = 0; i < pageCount; i++) {
            int pageWidth = in.readInt();
            int pageHeight = in.readInt();
            SpenPageDoc page = new SpenPageDoc(pageWidth, pageHeight);
            page.loadBackgroundColor(in.readInt());
            int objectCount = in.readInt();
            if (pageWidth <= 0 || pageHeight <= 0 || objectCount < 0 || objectCount > in.available()) {
                throw new IOException("Corrupt note file: " + path);
            }
            for (int j = 0; j < objectCount; j++) {
                page.load(SpenObjectBase.read(in));
            }
            pages.add(page);
        }
        lastEditedPageIndex = pages.size() - 1;
    }

    public SpenPageDoc appendPage() {
        checkOpen();
        SpenPageDoc page = new SpenPageDoc(width, height);
        pages.add(page);
        lastEditedPageIndex = pages.size() - 1;
        return page;
    }

    public SpenPageDoc getPage(int index) {
        checkOpen();
        return pages.get(index);
    }

    public int getPageCount() {
        return pages.size();
    }

    /** The page appended last, or the last page read; -1 when there are no pages. */
    public int getLastEditedPageIndex() {
        return lastEditedPageIndex;
    }

    public void save(String path) throws IOException {
        checkOpen();
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)))) {
            out.writeInt(MAGIC);
            out.writeInt(VERSION);
            out.writeInt(width);
            out.writeInt(height);
            out.writeInt(pages.size());
            for (SpenPageDoc page : pages) {
                out.writeInt(page.getWidth());
                out.writeInt(page.getHeight());
                out.writeInt(page.getBackgroundColor());
                ArrayList<SpenObjectBase> objects = page.getObjectList();
                out.writeInt(objects.size());
                for (SpenObjectBase object : objects) {
                    object.write(out);
                }
            }
        }
    }

    /** Drops the pages without saving them. */
    public void discard() {
        pages.clear();
        lastEditedPageIndex = -1;
    }

    /** Drops the pages; the note cannot be used afterwards. */
    public void close() {
        discard();
        closed = true;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("Note is closed");
        }
    }
}
