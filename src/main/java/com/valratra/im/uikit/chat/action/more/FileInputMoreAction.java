/*
 * Describes the file entry in the extended input panel, pairing the rc_file label with the
 * rc_icon_document drawable. Both are looked up from the passed context each time, and the
 * drawable is loaded with no theme.
 */
package com.valratra.im.uikit.chat.action.more;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.interfaces.InputMoreAction;

public class FileInputMoreAction implements InputMoreAction {

    @Override
    public String obtainTitle(@NonNull Context context) {
        return context.getString(R.string.rc_file);
    }

    @Override
    public Drawable obtainDrawable(@NonNull Context context) {
        return ResourcesCompat.getDrawable(context.getResources(), R.drawable.rc_icon_document, null);
    }
}
