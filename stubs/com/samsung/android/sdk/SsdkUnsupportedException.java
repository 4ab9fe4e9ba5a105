// Stand-in for Samsung's S Pen SDK (not served anywhere): thrown when the device cannot run the SDK.
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {
    public SsdkUnsupportedException(String message) {
        super(message);
    }
}
