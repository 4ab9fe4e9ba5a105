// Stand-in for Samsung's S Pen SDK (not served anywhere): a note file holds an object type this code does not know.
package com.samsung.android.sdk.pen.document;

public class SpenUnsupportedTypeException extends Exception {
    public SpenUnsupportedTypeException(String message) {
        super(message);
    }
}
