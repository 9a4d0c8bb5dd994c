/* Stand-in for the IM SDK's channel listener types (local replacement, see README). */
package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public interface IConversationChannelListener {

    /** Read state synced from another device of the same user. */
    interface ConversationChannelSyncConversationReadStatusListener {

        void onSyncConversationReadStatus(Message message, boolean isLocalNotify);

        /** Messages received up to messageReadTime were read on another device. */
        void onSyncConversationReadTime(Conversation.ConversationType type, String targetId, String channelId, long messageReadTime);
    }
}
