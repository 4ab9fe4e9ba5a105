// Stand-in for Samsung's S Pen SDK (not served anywhere): one page of a note, with undo history.
package com.samsung.android.sdk.pen.document;

import android.graphics.RectF;

import java.util.ArrayList;

/**
 * An ordered list of objects (first is drawn first), a background colour and one selected object.
 * Adding and removing objects and changing the background are recorded for undo and redo, and
 * reported to the listeners. Not synchronized.
 */
public class SpenPageDoc {
    public interface ObjectListener {
        void onObjectAdded(SpenPageDoc page, ArrayList<SpenObjectBase> objects, int index);

        /** index is the object's position in the page's list. */
        void onObjectChanged(SpenPageDoc page, SpenObjectBase object, int index);

        void onObjectRemoved(SpenPageDoc page, ArrayList<SpenObjectBase> objects, int index);
    }

    public interface HistoryListener {
        void onCommit(SpenPageDoc page);

        void onUndoable(SpenPageDoc page, boolean undoable);

        void onRedoable(SpenPageDoc page, boolean redoable);
    }

    /** Tells which page area an undo or redo touched. */
    public static class HistoryUpdateInfo {
        public final RectF rect;

        HistoryUpdateInfo(RectF rect) {
            this.rect = rect;
        }
    }

    /** One recorded change: objects added or removed at ascending indexes, or a background change. */
    private static final class Change {
        final boolean added;
        final ArrayList<SpenObjectBase> objects;
        final int[] indexes;
        final int oldColor;
        final int newColor;

        Change(boolean added, ArrayList<SpenObjectBase> objects, int[] indexes) {
            this.added = added;
            this.objects = objects;
            this.indexes = indexes;
            this.oldColor = 0;
            this.newColor = 0;
        }

        Change(int oldColor, int newColor) {
            this.added = false;
            this.objects = null;
            this.indexes = null;
            this.oldColor = oldColor;
            this.newColor = newColor;
        }
    }

    private final int width;
    private final int height;
    private int backgroundColor = 0xFFFFFFFF;
    private final ArrayList<SpenObjectBase> objects = new ArrayList<>();
    private SpenObjectBase selected;
    private final ArrayList<Change> undoStack = new ArrayList<>();
    private final ArrayList<Change> redoStack = new ArrayList<>();
    private ObjectListener objectListener;
    private HistoryListener historyListener;

    SpenPageDoc(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** A copy of the object list, bottom first. */
    public ArrayList<SpenObjectBase> getObjectList() {
        return new ArrayList<>(objects);
    }

    public void setObjectListener(ObjectListener listener) {
        objectListener = listener;
    }

    public void setHistoryListener(HistoryListener listener) {
        historyListener = listener;
    }

    public void appendObject(SpenObjectBase object) {
        insertObject(object, objects.size());
    }

    public void insertObject(SpenObjectBase object, int index) {
        if (object == null) {
            throw new IllegalArgumentException("object is null");
        }
        if (index < 0 || index > objects.size()) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + objects.size());
        }
        ArrayList<SpenObjectBase> list = new ArrayList<>();
        list.add(object);
        commit(new Change(true, list, new int[] {index}));
    }

    /** Removes one object; does nothing if it is not on this page. */
    public void removeObject(SpenObjectBase object) {
        int index = objects.indexOf(object);
        if (index < 0) {
            return;
        }
        ArrayList<SpenObjectBase> list = new ArrayList<>();
        list.add(object);
        commit(new Change(false, list, new int[] {index}));
    }

    public void removeSelectedObject() {
        if (selected != null) {
            removeObject(selected);
        }
    }

    public void removeAllObject() {
        if (objects.isEmpty()) {
            return;
        }
        int[] indexes = new int[objects.size()];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = i;
        }
        commit(new Change(false, new ArrayList<>(objects), indexes));
    }

    /** Selects an object of this page; null, or an object not on this page, clears the selection. */
    public void selectObject(SpenObjectBase object) {
        selected = objects.contains(object) ? object : null;
    }

    public SpenObjectBase getSelectedObject() {
        return selected;
    }

    public void setBackgroundColor(int color) {
        if (color != backgroundColor) {
            commit(new Change(backgroundColor, color));
        }
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isUndoable() {
        return !undoStack.isEmpty();
    }

    public boolean isRedoable() {
        return !redoStack.isEmpty();
    }

    /** Reverts the latest change; returns an empty array when there is nothing to undo. */
    public HistoryUpdateInfo[] undo() {
        if (undoStack.isEmpty()) {
            return new HistoryUpdateInfo[0];
        }
        Change change = undoStack.remove(undoStack.size() - 1);
        // Recorded before applying, so a listener that makes a new change finds a consistent history.
        redoStack.add(change);
        apply(change, true);
        notifyHistory(false);
        return new HistoryUpdateInfo[] {new HistoryUpdateInfo(areaOf(change))};
    }

    /** Reapplies the latest undone change; returns an empty array when there is nothing to redo. */
    public HistoryUpdateInfo[] redo() {
        if (redoStack.isEmpty()) {
            return new HistoryUpdateInfo[0];
        }
        Change change = redoStack.remove(redoStack.size() - 1);
        undoStack.add(change);
        apply(change, false);
        notifyHistory(false);
        return new HistoryUpdateInfo[] {new HistoryUpdateInfo(areaOf(change))};
    }

    public void clearHistory() {
        undoStack.clear();
        redoStack.clear();
        notifyHistory(false);
    }

    /** Adds an object read from a file, outside the history and without listeners. */
    void load(SpenObjectBase object) {
        object.page = this;
        objects.add(object);
    }

    /** Sets the background read from a file, outside the history. */
    void loadBackgroundColor(int color) {
        backgroundColor = color;
    }

    /** Called by an object on this page when its rect or data changed. */
    void objectChanged(SpenObjectBase object) {
        if (objectListener != null) {
            objectListener.onObjectChanged(this, object, objects.indexOf(object));
        }
    }

    private void commit(Change change) {
        undoStack.add(change);
        redoStack.clear();
        apply(change, false);
        notifyHistory(true);
    }

    private void apply(Change change, boolean reverse) {
        if (change.objects == null) {
            backgroundColor = reverse ? change.oldColor : change.newColor;
        } else if (change.added != reverse) {
            for (int i = 0; i < change.indexes.length; i++) {
                SpenObjectBase object = change.objects.get(i);
                object.page = this;
                objects.add(change.indexes[i], object);
            }
            if (objectListener != null) {
                objectListener.onObjectAdded(this, new ArrayList<>(change.objects), change.indexes[0]);
            }
        } else {
            for (int i = change.indexes.length - 1; i >= 0; i--) {
                SpenObjectBase object = objects.remove(change.indexes[i]);
                object.page = null;
                if (object == selected) {
                    selected = null;
                }
            }
            if (objectListener != null) {
                objectListener.onObjectRemoved(this, new ArrayList<>(change.objects), change.indexes[0]);
            }
        }
    }

    private void notifyHistory(boolean committed) {
        if (historyListener == null) {
            return;
        }
        if (committed) {
            historyListener.onCommit(this);
        }
        historyListener.onUndoable(this, isUndoable());
        historyListener.onRedoable(this, isRedoable());
    }

    private RectF areaOf(Change change) {
        if (change.objects == null) {
            return new RectF(0, 0, width, height);
        }
        RectF area = new RectF();
        for (SpenObjectBase object : change.objects) {
            area.union(object.getRect());
        }
        return area;
    }
}
