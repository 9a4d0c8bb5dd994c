/*
 * Static debug and info logging that passes tag and message unchanged to android.util.Log.
 */
package com.valratra.im.uikit.internal.log;

import android.util.Log;

/**
 * The kit's logger, over android.util.Log.
 */
public final class RLog {

    /**
     * No instances.
     */
    private RLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
