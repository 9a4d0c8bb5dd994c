/*
 * Supplies the label and icon for a conversation-level action that clears messages, both read from
 * app resources. The conversation identifier argument is ignored, so every conversation gets the
 * same title and drawable.
 */
package com.valratra.im.uikit.chat.action.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.interfaces.ChatAction;

import io.rong.imlib.model.ConversationIdentifier;

public class DeleteChatAction implements ChatAction<ConversationIdentifier> {

    @Override
    public String obtainTitle(@NonNull Context context, ConversationIdentifier data) {
        return context.getString(R.string.rc_clear_message);
    }

    @Override
    public Drawable obtainDrawable(@NonNull Context context, ConversationIdentifier data) {
        // A null theme means the drawable is loaded without resolving any theme attributes.
        return ResourcesCompat.getDrawable(context.getResources(), R.drawable.rc_icon_delete, null);
    }

    @Override
    public boolean isLocationMoreWindow() {
        return true;
    }
}
