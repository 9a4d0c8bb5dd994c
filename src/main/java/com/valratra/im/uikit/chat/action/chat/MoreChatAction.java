/*
 * Gives the fixed "more" label and icon for a conversation action, ignoring the possibly null
 * conversation identifier. Unlike the delete, mute and search chat actions, it does not override
 * isLocationMoreWindow, so it keeps whatever the ChatAction interface provides.
 */
package com.valratra.im.uikit.chat.action.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.interfaces.ChatAction;

import io.rong.imlib.model.ConversationIdentifier;

public class MoreChatAction implements ChatAction<ConversationIdentifier> {

    @Override
    public String obtainTitle(
            @NonNull Context context, @Nullable ConversationIdentifier conversationIdentifier) {
        return context.getString(R.string.rc_more);
    }

    @Override
    public Drawable obtainDrawable(
            @NonNull Context context, @Nullable ConversationIdentifier conversationIdentifier) {
        return ResourcesCompat.getDrawable(context.getResources(), R.drawable.rc_icon_more, null);
    }
}
