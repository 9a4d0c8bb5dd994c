/*
 * Copies text to the system clipboard through the application context held by ContextHolder, so
 * that context must be set before copyText is called.
 */
package com.valratra.im.uikit.internal.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.valratra.im.uikit.internal.core.context.ContextHolder;

public class ClipboardUtil {

    private ClipboardUtil() {
    }

    /** Puts the text on the system clipboard. */
    public static void copyText(String text) {
        ClipboardManager clipboard =
                (ClipboardManager) ContextHolder.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is only the clip's label; the copied content is the argument.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
