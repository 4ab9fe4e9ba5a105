// Stand-in for Samsung's S Pen SDK (not served anywhere): a group of objects.
package com.samsung.android.sdk.pen.document;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/** Children are drawn in order, bottom first. */
public class SpenObjectContainer extends SpenObjectBase {
    /**
     * Here children are filled only by copying another container or by reading a file; the SDK's
     * container also lets callers append and remove objects.
     */
    private final ArrayList<SpenObjectBase> children = new ArrayList<>();

    @Override
    public int getType() {
        return TYPE_CONTAINER;
    }

    /** A copy of the list of children. */
    public ArrayList<SpenObjectBase> getObjectList() {
        return new ArrayList<>(children);
    }

    @Override
    void copyData(SpenObjectBase source) {
        children.clear();
        for (SpenObjectBase child : ((SpenObjectContainer) source).children) {
            SpenObjectBase copy = create(child.getType());
            copy.copy(child);
            children.add(copy);
        }
    }

    @Override
    void writeData(DataOutputStream out) throws IOException {
        out.writeInt(children.size());
        for (SpenObjectBase child : children) {
            child.write(out);
        }
    }

    @Override
    void readData(DataInputStream in) throws IOException, SpenUnsupportedTypeException {
        int count = in.readInt();
        if (count < 0 || count > in.available()) {
            throw new IOException("Bad child count " + count);
        }
        children.clear();
        for (int i = 0; i < count; i++) {
            children.add(read(in));
        }
    }
}
