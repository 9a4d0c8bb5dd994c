/*
 * Describes the photo entry in the extended input panel as a fixed label plus the album icon. Both
 * are read from the passed context's resources on each call, so a change of locale or
 * configuration is reflected without any stored state.
 */
package com.valratra.im.uikit.chat.action.more;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.interfaces.InputMoreAction;

public class AlbumInputMoreAction implements InputMoreAction {

    @Override
    public String obtainTitle(@NonNull Context context) {
        return context.getString(R.string.rc_photo);
    }

    @Override
    public Drawable obtainDrawable(@NonNull Context context) {
        return ResourcesCompat.getDrawable(context.getResources(), R.drawable.rc_icon_album, null);
    }
}
