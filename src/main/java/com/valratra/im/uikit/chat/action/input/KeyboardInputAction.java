package com.valratra.im.uikit.chat.action.input;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.interfaces.InputAction;

/**
 * Input-bar action with only an icon. No title is provided, unlike the more-panel and message
 * actions.
 */
public class KeyboardInputAction implements InputAction {

    @Override
    public Drawable obtainDrawable(@NonNull Context context) {
        Resources resources = context.getResources();
        return ResourcesCompat.getDrawable(resources, R.drawable.rc_icon_keyboard, null);
    }
}
