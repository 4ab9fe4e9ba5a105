// Stand-in for Samsung's S Pen SDK (not served anywhere): common part of the objects on a page.
package com.samsung.android.sdk.pen.document;

import android.graphics.RectF;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An object with a rect in page coordinates. getType answers 1 stroke, 2 text box, 3 image,
 * 4 container. An object that sits on a page reports its changes to that page.
 */
public abstract class SpenObjectBase {
    public static final int TYPE_STROKE = 1;
    public static final int TYPE_TEXT_BOX = 2;
    public static final int TYPE_IMAGE = 3;
    public static final int TYPE_CONTAINER = 4;

    private final RectF rect = new RectF();
    /** The page this object is on, or null. */
    SpenPageDoc page;

    public abstract int getType();

    public void setRect(RectF rect, boolean regionOnly) {
        this.rect.set(rect);
        changed();
    }

    /** A copy of the rect. */
    public RectF getRect() {
        return new RectF(rect);
    }

    /** Makes this object a copy of another: its rect and, for the same type, its data. */
    public void copy(SpenObjectBase source) {
        rect.set(source.rect);
        if (source.getType() == getType()) {
            copyData(source);
        }
        changed();
    }

    final void changed() {
        if (page != null) {
            page.objectChanged(this);
        }
    }

    abstract void copyData(SpenObjectBase source);

    abstract void writeData(DataOutputStream out) throws IOException;

    abstract void readData(DataInputStream in) throws IOException, SpenUnsupportedTypeException;

    void write(DataOutputStream out) throws IOException {
        out.writeInt(getType());
        out.writeFloat(rect.left);
        out.writeFloat(rect.top);
        out.writeFloat(rect.right);
        out.writeFloat(rect.bottom);
        writeData(out);
    }

    /** A new empty object of the given type, or null for an unknown type. */
    static SpenObjectBase create(int type) {
        switch (type) {
            case TYPE_STROKE:
                return new SpenObjectStroke();
            case TYPE_TEXT_BOX:
                return new SpenObjectTextBox();
            case TYPE_IMAGE:
                return new SpenObjectImage();
            case TYPE_CONTAINER:
                return new SpenObjectContainer();
            default:
                return null;
        }
    }

    static SpenObjectBase read(DataInputStream in) throws IOException, SpenUnsupportedTypeException {
        int type = in.readInt();
        SpenObjectBase object = create(type);
        if (object == null) {
            throw new SpenUnsupportedTypeException("Unknown object type " + type);
        }
        object.rect.set(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
        object.readData(in);
        return object;
    }
}
