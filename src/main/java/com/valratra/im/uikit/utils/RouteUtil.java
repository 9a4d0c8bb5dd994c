/*
 * Starts the kit's chat screen for a conversation from any Context, passing the conversation
 * identifier as an intent extra. All members are static, and the private constructor prevents
 * instances.
 */
package com.valratra.im.uikit.utils;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.valratra.im.uikit.chat.ChatActivity;

import io.rong.imlib.model.ConversationIdentifier;

/**
 * Opens the kit's screens. The chat screen reads back the extras "ConversationIdentifier" and
 * "indexTime" (see ChatFragment).
 */
public class RouteUtil {

    private RouteUtil() {
    }

    public static void routeToChatActivity(@NonNull Context context, @NonNull ConversationIdentifier identifier) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("ConversationIdentifier", identifier);
        // Starting an activity from a non-Activity context, such as the application, needs a new
        // task. Without this flag, Android refuses the start.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
