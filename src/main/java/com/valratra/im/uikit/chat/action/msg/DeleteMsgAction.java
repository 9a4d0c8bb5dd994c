/*
 * Adds a delete entry with a fixed label and icon to a message's action menu.
 */
package com.valratra.im.uikit.chat.action.msg;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.interfaces.MsgAction;

public class DeleteMsgAction implements MsgAction<UiMessage> {

    @Override
    public String obtainTitle(@NonNull Context context) {
        return context.getString(R.string.rc_delete);
    }

    @Override
    public Drawable obtainDrawable(@NonNull Context context) {
        return ResourcesCompat.getDrawable(context.getResources(), R.drawable.rc_icon_delete, null);
    }

    @Override
    public boolean filter(@NonNull UiMessage uiMessage) {
        // There is no check on status or content, so every message, including ones still sending
        // or failed, is offered the delete entry.
        return true;
    }
}
