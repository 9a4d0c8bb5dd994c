/*
 * Returns the send icon for an input-bar action, read from app resources with a null theme; it
 * holds no state, so one instance gives the same result for the same context.
 */
package com.valratra.im.uikit.chat.action.input;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.interfaces.InputAction;

public class SendInputAction implements InputAction {

    @Override
    public Drawable obtainDrawable(@NonNull Context context) {
        return ResourcesCompat.getDrawable(context.getResources(), R.drawable.rc_icon_send, null);
    }
}
