/*
 * Static wrapper around one private preferences file, "rc_kit_sp", opened from ContextHolder's
 * context on every call. Writes use apply, so they reach disk asynchronously while reads see them
 * at once.
 */
package com.valratra.im.uikit.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valratra.im.uikit.internal.core.context.ContextHolder;

/** The kit's SharedPreferences. */
public class RongSpUtil {

    private static final String SP_NAME = "rc_kit_sp";

    private RongSpUtil() {
    }

    /** The stored flag, false when absent. */
    public static boolean getBoolean(String key) {
        return preferences().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public static void remove(String key) {
        preferences().edit().remove(key).apply();
    }

    private static SharedPreferences preferences() {
        return ContextHolder.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
