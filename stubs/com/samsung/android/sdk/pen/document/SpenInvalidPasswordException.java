// Stand-in for Samsung's S Pen SDK (not served anywhere): declared when opening a note file; never thrown, as the stand-in's files carry no password.
package com.samsung.android.sdk.pen.document;

public class SpenInvalidPasswordException extends Exception {
    public SpenInvalidPasswordException(String message) {
        super(message);
    }
}
