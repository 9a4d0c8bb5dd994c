/*
 * Adds a reply entry to a message's action menu and offers it only for messages that are no longer
 * in flight and carry text, image, file or reference content.
 */
package com.valratra.im.uikit.chat.action.msg;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.interfaces.MsgAction;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.ReferenceMessage;
import io.rong.message.TextMessage;

public class ReplyMsgAction implements MsgAction<UiMessage> {

    @Override
    public String obtainTitle(@NonNull Context context) {
        return context.getString(R.string.rc_reply);
    }

    @Override
    public Drawable obtainDrawable(@NonNull Context context) {
        return ResourcesCompat.getDrawable(context.getResources(), R.drawable.rc_icon_reply, null);
    }

    @Override
    public boolean filter(@NonNull UiMessage uiMessage) {
        Message message = uiMessage.getMessage();
        // Messages still SENDING, FAILED or CANCELED are refused first, whatever their content; a
        // null sent status matches none of these and falls through to the content check.
        if (message.getSentStatus() == Message.SentStatus.SENDING
                || message.getSentStatus() == Message.SentStatus.FAILED
                || message.getSentStatus() == Message.SentStatus.CANCELED) {
            return false;
        } else {
            MessageContent messageContent = message.getContent();
            // Example: a sent ImageMessage passes, a FAILED TextMessage was already rejected
            // above, and any other content class or null content returns false.
            return messageContent instanceof TextMessage
                    || messageContent instanceof ImageMessage
                    || messageContent instanceof FileMessage
                    || messageContent instanceof ReferenceMessage;
        }
    }
}
