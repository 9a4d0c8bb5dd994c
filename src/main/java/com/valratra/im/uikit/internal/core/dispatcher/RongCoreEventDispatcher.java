/*
 * Fans out instant-messaging SDK events to a list of registered observers. One shared instance
 * registers itself with the core client, the channel client and the typing manager in init(). Each
 * SDK callback it implements then loops over the observer list and calls the same-named method on
 * every observer, passing the arguments unchanged. Observers join and leave through
 * addObserverDispatcher and removeObserverDispatcher, and nothing reaches them until init() has
 * run. Connection-status callbacks added through addConnectionStatusListener skip the list and go
 * straight to the SDK.
 */
package com.valratra.im.uikit.internal.core.dispatcher;

import androidx.annotation.NonNull;

import com.valratra.im.uikit.internal.core.callback.IResultCallback;
import com.valratra.im.uikit.internal.interfaces.IRongCoreEventListener;

import io.rong.imlib.ChannelClient;
import io.rong.imlib.IConversationChannelListener;
import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.listener.OnReceiveMessageWrapperListener;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.ConversationStatus;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.ReceivedProfile;
import io.rong.imlib.typingmessage.TypingMessageManager;
import io.rong.imlib.typingmessage.TypingStatus;
import io.rong.message.RecallNotificationMessage;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RongCoreEventDispatcher extends OnReceiveMessageWrapperListener
        implements IRongCoreListener.ConnectionStatusListener,
                IRongCoreListener.OnRecallMessageListener,
                IRongCoreListener.ConversationStatusListener,
                IRongCoreListener.TypingStatusListener,
                IRongCoreListener.ReadReceiptV4Listener,
                IConversationChannelListener.ConversationChannelSyncConversationReadStatusListener {

    /**
     * Copy-on-write list: each loop below walks a snapshot, so an observer that adds or removes
     * observers while handling an event does not break the loop, and the change applies from the
     * next event on.
     */
    private final List<IRongCoreEventListener> mObserverDispatcher = new CopyOnWriteArrayList<>();

    private RongCoreEventDispatcher() {}

    /**
     * The holder class is loaded on the first call, so the JVM creates the instance lazily and
     * exactly once, even if several threads call this together.
     */
    public static RongCoreEventDispatcher getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * Hooks this one object into every SDK source it implements; GlobalKitExtensionModule calls it
     * behind its first-service-connection guard.
     */
    public void init() {
        RongCoreClient.addConnectionStatusListener(this);
        RongCoreClient.addOnReceiveMessageListener(this);
        RongCoreClient.setOnRecallMessageListener(this);
        RongCoreClient.getInstance().setConversationStatusListener(this);
        RongCoreClient.getInstance().setReadReceiptV4Listener(this);
        ChannelClient.getInstance().setSyncConversationReadStatusListener(this);
        TypingMessageManager.getInstance().setTypingMessageStatusListener(this);
    }

    /**
     * Ignores null and any listener already present by equals, so registering the same observer
     * twice still delivers each event to it once.
     */
    public void addObserverDispatcher(IRongCoreEventListener listener) {
        if (listener == null) {
            return;
        }

        if (!mObserverDispatcher.contains(listener)) {
            mObserverDispatcher.add(listener);
        }
    }

    /**
     * Null is ignored, and removing an observer that was never added leaves the list unchanged.
     */
    public void removeObserverDispatcher(IRongCoreEventListener listener) {
        if (listener == null) {
            return;
        }
        mObserverDispatcher.remove(listener);
    }

    /**
     * The callback is wrapped in a new method-reference listener and handed to the SDK directly,
     * so it is not in the observer list and removeObserverDispatcher has no effect on it.
     */
    public void addConnectionStatusListener(
            @NonNull IResultCallback<IRongCoreListener.ConnectionStatusListener.ConnectionStatus> callback) {
        RongCoreClient.addConnectionStatusListener(callback::onResult);
    }

    @Override
    public void onChanged(ConnectionStatus connectionStatus) {
        for (IRongCoreEventListener item : mObserverDispatcher) {
            item.onChanged(connectionStatus);
        }
    }

    @Override
    public void onReceivedMessage(Message message, ReceivedProfile profile) {
        for (IRongCoreEventListener item : mObserverDispatcher) {
            item.onReceivedMessage(message, profile);
        }
    }

    /**
     * Every observer is told of the recall, but their results are not collected, and the
     * dispatcher answers the SDK with false in all cases.
     */
    @Override
    public boolean onMessageRecalled(Message message, RecallNotificationMessage content) {
        for (IRongCoreEventListener item : mObserverDispatcher) {
            item.onMessageRecalled(message, content);
        }
        return false;
    }

    @Override
    public void onStatusChanged(ConversationStatus[] conversationStatus) {
        for (IRongCoreEventListener item : mObserverDispatcher) {
            item.onStatusChanged(conversationStatus);
        }
    }

    @Override
    public void onTypingStatusChanged(
            Conversation.ConversationType type,
            String targetId,
            Collection<TypingStatus> typingStatusSet) {
        for (IRongCoreEventListener item : mObserverDispatcher) {
            item.onTypingStatusChanged(type, targetId, typingStatusSet);
        }
    }

    @Override
    public void onPrivateMessageReceiptResponse(
            Conversation.ConversationType conversationType,
            String targetId,
            String channelId,
            long readTime) {
        for (IRongCoreEventListener item : mObserverDispatcher) {
            item.onPrivateMessageReceiptResponse(conversationType, targetId, channelId, readTime);
        }
    }

    @Override
    public void onGroupMessageReceiptResponse(
            Conversation.ConversationType type,
            String targetId,
            String channelId,
            String messageUid,
            int readCount,
            int respondUserCount) {
        for (IRongCoreEventListener item : mObserverDispatcher) {
            item.onGroupMessageReceiptResponse(
                    type, targetId, channelId, messageUid, readCount, respondUserCount);
        }
    }

    @Override
    public void onSyncConversationReadStatus(Message message, boolean isLocalNotify) {
        for (IRongCoreEventListener item : mObserverDispatcher) {
            item.onSyncConversationReadStatus(message, isLocalNotify);
        }
    }

    @Override
    public void onSyncConversationReadTime(
            Conversation.ConversationType type,
            String targetId,
            String channelId,
            long messageReadTime) {
        for (IRongCoreEventListener item : mObserverDispatcher) {
            item.onSyncConversationReadTime(type, targetId, channelId, messageReadTime);
        }
    }

    private static class SingletonHolder {
        static RongCoreEventDispatcher sInstance = new RongCoreEventDispatcher();
    }
}
