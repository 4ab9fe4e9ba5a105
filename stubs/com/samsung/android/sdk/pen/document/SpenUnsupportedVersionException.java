// Stand-in for Samsung's S Pen SDK (not served anywhere): a note file was written in a format version this code does not know.
package com.samsung.android.sdk.pen.document;

public class SpenUnsupportedVersionException extends Exception {
    public SpenUnsupportedVersionException(String message) {
        super(message);
    }
}
