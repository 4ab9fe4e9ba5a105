// Stand-in for Samsung's S Pen SDK (not served anywhere): SDK entry point.
package com.samsung.android.sdk.pen;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

/**
 * Plays a supported device without pen hardware: initialize succeeds and every pen feature is
 * reported missing, so callers fall back to finger input.
 */
public class Spen {
    /** Only tests set this; when false, initialize fails as on an unsupported device. */
    public static boolean deviceSupported = true;

    /**
     * Context, cache size and option are ignored here, whereas the SDK uses them to set up its
     * engine.
     */
    public void initialize(Context context, int maxCacheSize, int createOption) throws SsdkUnsupportedException {
        if (!deviceSupported) {
            throw new SsdkUnsupportedException("This device does not support the S Pen SDK");
        }
    }

    /** No pen hardware here, so no feature is enabled. */
    public boolean isFeatureEnabled(int feature) {
        return false;
    }
}
