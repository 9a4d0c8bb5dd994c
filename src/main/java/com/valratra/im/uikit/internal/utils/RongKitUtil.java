/*
 * Builds an android.resource Uri for a drawable from the numeric resource id and the package name
 * of ContextHolder's context. This lets resource images go through code that expects a Uri.
 */
package com.valratra.im.uikit.internal.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.DrawableRes;

import com.valratra.im.uikit.internal.core.context.ContextHolder;

public class RongKitUtil {

    private RongKitUtil() {
    }

    /** "android.resource://package/id" of a drawable, loadable by the image engine. */
    public static Uri getUriFromDrawableRes(@DrawableRes int resId) {
        Context context = ContextHolder.getContext();
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
    }
}
