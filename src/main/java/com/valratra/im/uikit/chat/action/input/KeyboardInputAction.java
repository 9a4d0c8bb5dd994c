/*
 * Returns the keyboard icon for an input-bar action, loading it from app resources with no theme
 * applied; the class supplies only a drawable and no title.
 */
package com.valratra.im.uikit.chat.action.input;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.interfaces.InputAction;

public class KeyboardInputAction implements InputAction {

    @Override
    public Drawable obtainDrawable(@NonNull Context context) {
        return ResourcesCompat.getDrawable(context.getResources(), R.drawable.rc_icon_keyboard, null);
    }
}
