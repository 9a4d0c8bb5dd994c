/*
 * Returns the add icon for an input-bar action from app resources with a null theme; the class
 * holds no state and has no title method of its own.
 */
package com.valratra.im.uikit.chat.action.input;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.interfaces.InputAction;

public class MoreInputAction implements InputAction {

    @Override
    public Drawable obtainDrawable(@NonNull Context context) {
        return ResourcesCompat.getDrawable(context.getResources(), R.drawable.rc_icon_add, null);
    }
}
