/*
 * Display and Context helpers. dip2px uses the application context's density, while
 * getScreenHeight uses the passed context. context2Activity walks wrapper contexts.
 * displayImageViewByBase64 decodes the image bytes on the calling thread.
 */
package com.valratra.im.uikit.internal.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.valratra.im.uikit.internal.core.context.ContextHolder;

/** Screen sizes, dp conversion and the Activity behind a Context. */
public class ScreenUtil {

    private ScreenUtil() {
    }

    /** dp to px with the application's display density. */
    public static int dip2px(float dp) {
        float density = ContextHolder.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel; for example,
        // 10 dp at density 2.75 gives 27.5 + 0.5, which is 28 px.
        return (int) (dp * density + 0.5F);
    }

    /** Unwraps the ContextWrapper chain down to its Activity; null when there is none. */
    @Nullable
    public static Activity context2Activity(Context context) {
        // Stops at the first Activity. A context that is not a ContextWrapper ends the walk and
        // null is returned.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Shows a Base64-encoded picture; an empty string leaves the view as it is. */
    public static void displayImageViewByBase64(ImageView imageView, String base64) {
        if (TextUtils.isEmpty(base64)) {
            return;
        }
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        // decodeByteArray returns null for bytes it cannot decode, and setting null clears the
        // image.
        imageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
