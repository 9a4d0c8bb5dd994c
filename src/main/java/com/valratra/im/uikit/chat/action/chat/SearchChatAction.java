/*
 * Provides the constant search label and icon for a conversation action. Neither depends on the
 * conversation identifier passed in, and isLocationMoreWindow answers true, as it does in the
 * delete and mute chat actions.
 */
package com.valratra.im.uikit.chat.action.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.interfaces.ChatAction;

import io.rong.imlib.model.ConversationIdentifier;

public class SearchChatAction implements ChatAction<ConversationIdentifier> {

    @Override
    public String obtainTitle(@NonNull Context context, ConversationIdentifier data) {
        return context.getString(R.string.rc_search);
    }

    @Override
    public Drawable obtainDrawable(@NonNull Context context, ConversationIdentifier data) {
        // Loaded with a null theme, so no theme attributes are resolved in the drawable.
        return ResourcesCompat.getDrawable(context.getResources(), R.drawable.rc_icon_search, null);
    }

    @Override
    public boolean isLocationMoreWindow() {
        return true;
    }
}
