/*
 * Placeholder MsgAction that DeleteMessageDialog hands to its listener when delete-for-all is
 * tapped; its title and drawable lookups both return null.
 */
package com.valratra.im.uikit.internal.ui.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.valratra.im.uikit.interfaces.MsgAction;

public class DeleteAllMsgAction implements MsgAction {

    @Override
    public String obtainTitle(@NonNull Context context) {
        return null;
    }

    @Override
    public Drawable obtainDrawable(@NonNull Context context) {
        return null;
    }
}
