/*
 * Listener for chat-level changes: saved drafts, cleared messages or unread status, removed or
 * bulk-cleared conversations, media message status and push level updates. Every method defaults
 * to a no-op, so an implementer overrides only the events it needs.
 */
package com.valratra.im.uikit.internal.interfaces;

import androidx.annotation.NonNull;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.Message;

public interface IChatEventListener {
    default void onSaveDraft(@NonNull ConversationIdentifier conversationIdentify, String draft) {}

    default void onClearedMessage(@NonNull ConversationIdentifier conversationIdentify) {}

    default void onClearedUnreadStatus(@NonNull ConversationIdentifier conversationIdentify) {}

    default void onConversationRemoved(@NonNull ConversationIdentifier conversationIdentify) {}

    /**
     * Takes varargs, so a call may pass zero, one or several conversation types at once.
     */
    default void onClearConversations(@NonNull Conversation.ConversationType... conversationTypes) {}

    default void onMediaMessageStatusChange(
            int messageId,
            @NonNull ConversationIdentifier conversationIdentifier,
            @NonNull Message.ReceivedStatus status) {}

    default void onUpdateConversationPushLevel(@NonNull ConversationIdentifier identifier) {}
}
