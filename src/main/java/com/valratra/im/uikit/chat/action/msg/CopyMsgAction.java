/*
 * Adds a copy entry with a fixed label and icon to a message's action menu, and through filter
 * offers it only for plain text messages.
 */
package com.valratra.im.uikit.chat.action.msg;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.interfaces.MsgAction;

import io.rong.message.TextMessage;

public class CopyMsgAction implements MsgAction<UiMessage> {

    @Override
    public String obtainTitle(@NonNull Context context) {
        return context.getString(R.string.rc_copy);
    }

    @Override
    public Drawable obtainDrawable(@NonNull Context context) {
        return ResourcesCompat.getDrawable(context.getResources(), R.drawable.rc_icon_copy, null);
    }

    @Override
    public boolean filter(@NonNull UiMessage uiMessage) {
        // Only TextMessage content passes; image, file or reference content, or null content,
        // returns false because the instanceof test fails.
        return (uiMessage.getMessage().getContent() instanceof TextMessage);
    }
}
