/* Stand-in for the IM SDK's logger (local replacement, see README). */
package io.rong.common;

import android.util.Log;

public class RLog {

    private RLog() {}

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
