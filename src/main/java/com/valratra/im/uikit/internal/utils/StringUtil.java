/*
 * Reads kit string resources through ContextHolder's context, so the text follows that context's
 * current locale configuration.
 */
package com.valratra.im.uikit.internal.utils;

import androidx.annotation.StringRes;

import com.valratra.im.uikit.internal.core.context.ContextHolder;

/** Kit strings, read from the application context (so ContextHolder must be set first). */
public class StringUtil {

    private StringUtil() {
    }

    public static String getString(@StringRes int resId) {
        return ContextHolder.getContext().getString(resId);
    }
}
