/*
 * Adds a select entry, with the rc_select label and the rc_icon_select drawable, to a message's
 * action menu.
 */
package com.valratra.im.uikit.chat.action.msg;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.interfaces.MsgAction;

public class MultiMsgAction implements MsgAction<UiMessage> {

    @Override
    public String obtainTitle(@NonNull Context context) {
        return context.getString(R.string.rc_select);
    }

    @Override
    public Drawable obtainDrawable(@NonNull Context context) {
        return ResourcesCompat.getDrawable(context.getResources(), R.drawable.rc_icon_select, null);
    }

    @Override
    public boolean filter(@NonNull UiMessage uiMessage) {
        // Accepts every message regardless of content or sent status, so the select entry is
        // always offered.
        return true;
    }
}
