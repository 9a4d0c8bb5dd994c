/*
 * Routes single-conversation operations to the IM SDK and reports the outcome in two ways: to the
 * per-call IResultCallback and, for state changes, to every registered IChatEventListener. One
 * shared instance holds the listener list. Each method unpacks the ConversationIdentifier into
 * type, target id and channel id for ChannelClient, or only type and target id for RongCoreClient.
 * Which listener event fires, and whether it also fires on failure, differs from method to method,
 * so check each callback before relying on an event.
 */
package com.valratra.im.uikit.internal.core.dispatcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valratra.im.uikit.internal.core.callback.IResultCallback;
import com.valratra.im.uikit.internal.core.callback.KitOperationCallback;
import com.valratra.im.uikit.internal.interfaces.IChatEventListener;

import io.rong.imlib.ChannelClient;
import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.ConversationStatus;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 单聊相关
 */
public class ChatEventDispatcher {

    private static final String TAG = "ChatStateDispatcher";

    /**
     * The copy-on-write list lets listeners add or remove themselves while an event is being
     * dispatched. Each loop walks a snapshot, so a listener removed mid-loop may still receive
     * that event.
     */
    private final List<IChatEventListener> mChatEventListener = new CopyOnWriteArrayList<>();


    private ChatEventDispatcher() {
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and class
     * initialisation guarantees it is built only once.
     */
    private static class SingletonHolder {
        static ChatEventDispatcher sInstance = new ChatEventDispatcher();
    }

    public static ChatEventDispatcher getInstance() {
        return SingletonHolder.sInstance;
    }



    /**
     * 注册会话事件监听器
     *
     * @param listener 实现监听接口
     */
    public void addChatEventListener(IChatEventListener listener) {
        // Null is ignored, and a listener already present is not added again, so each listener
        // gets each event once.
        if (listener == null) {
            return;
        }
        if (!mChatEventListener.contains(listener)) {
            mChatEventListener.add(listener);
        }
    }

    /**
     * 移除会话事件监听器
     *
     * @param listener 实现监听接口
     */
    public void removeChatEventListener(IChatEventListener listener) {
        if (listener == null) {
            return;
        }
        // Removing a listener that was never added changes nothing.
        mChatEventListener.remove(listener);
    }

    /**
     * 发送已读回执
     *
     * @param identifier   需要清除未读的会话
     * @param startMsgUid  开始消息
     * @param endMsgUid    结束消息
     */
    public void sendReadReceiptMessage(@NonNull final ConversationIdentifier identifier, @NonNull final String startMsgUid, @NonNull final String endMsgUid) {
        // Delegates with a callback whose onResult does nothing, for callers who only need the
        // listeners notified.
        sendReadReceiptMessage(identifier, startMsgUid, endMsgUid, new IResultCallback<Boolean>() {
            @Override
            public void onResult() {

            }
        });
    }

    /**
     * 发送已读回执
     *
     * @param identifier   需要清除未读的会话
     * @param startMsgUid  开始消息
     * @param endMsgUid    结束消息
     * @param callback     返回结果
     */
    public void sendReadReceiptMessage(@NonNull final ConversationIdentifier identifier, @NonNull final String startMsgUid,
                                       @NonNull final String endMsgUid, @NonNull final IResultCallback<Boolean> callback) {
        // In both branches the callback runs first and the listeners second.
        ChannelClient.getInstance().sendReadReceiptMessageV4(identifier.getType(), identifier.getTargetId(), identifier.getChannelId(), startMsgUid, endMsgUid, new IRongCoreCallback.OperationCallback() {
            @Override
            public void onSuccess() {
                callback.onResult();
                for (IChatEventListener listener : mChatEventListener) {
                    listener.onClearedUnreadStatus(identifier);
                }
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode errorCode) {
                callback.onFailed(errorCode);
                // Listeners are told the unread status was cleared even when sending fails, after
                // the callback has received the error code.
                for (IChatEventListener listener : mChatEventListener) {
                    listener.onClearedUnreadStatus(identifier);
                }
            }
        });
    }

    /**
     * 同步会话已读状态
     *
     * @param identifier 会话标识
     * @param timestamp  同步未读数的起始时间，小于该时间的未读数都会被清除
     */
    public void syncConversationReadStatus(@NonNull final ConversationIdentifier identifier, long timestamp) {
        // Same as the three-argument form, with a callback that ignores the result.
        syncConversationReadStatus(identifier, timestamp, new IResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean argument) {

            }
        });
    }

    /**
     * 同步会话已读状态
     *
     * @param identifier 需要清除未读的会话
     * @param timestamp  时间戳
     * @param callback   返回结果
     */
    public void syncConversationReadStatus(@NonNull final ConversationIdentifier identifier, long timestamp, @NonNull final IResultCallback<Boolean> callback) {
        // The callback receives true on success or the error code on failure; listeners get
        // onClearedUnreadStatus in both cases, as in sendReadReceiptMessage.
        ChannelClient.getInstance().syncConversationReadStatus(identifier.getType(), identifier.getTargetId(), identifier.getChannelId(), timestamp, new IRongCoreCallback.OperationCallback() {
            @Override
            public void onSuccess() {
                callback.onResult(true);
                for (IChatEventListener listener : mChatEventListener) {
                    listener.onClearedUnreadStatus(identifier);
                }
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode errorCode) {
                callback.onFailed(errorCode);
                for (IChatEventListener listener : mChatEventListener) {
                    listener.onClearedUnreadStatus(identifier);
                }
            }
        });
    }


    /**
     * 清除未读数
     *
     * @param identifier 会话标识
     */
    public void clearMessagesUnreadStatus(@NonNull final ConversationIdentifier identifier) {
        // Passes a null callback; the full form checks for null before every use of the callback.
        clearMessagesUnreadStatus(identifier, null);
    }

    /**
     * 清除未读数
     *
     * @param identifier 会话标识
     * @param callback   回调
     */
    public void clearMessagesUnreadStatus(@NonNull final ConversationIdentifier identifier, @Nullable final IResultCallback<Boolean> callback) {
        ChannelClient.getInstance().clearMessagesUnreadStatus(identifier.getType(), identifier.getTargetId(), identifier.getChannelId(), new IRongCoreCallback.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                // A false result from the SDK goes to the callback as false and skips the
                // listeners, as an error does, so listeners hear only of an actual clear.
                if (!success) {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                    return;
                }

                if (callback != null) {
                    callback.onResult();
                }
                // Listeners fire only after the callback has been given the success result.
                for (IChatEventListener listener : mChatEventListener) {
                    listener.onClearedUnreadStatus(identifier);
                }
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode e) {
                if (callback != null) {
                    callback.onFailed(e);
                }
            }
        });
    }

    /**
     * 清除未读数
     *
     * @param identifier 会话标识
     * @param sendTime   时间戳
     */
    public void clearMessagesUnreadStatus(@NonNull final ConversationIdentifier identifier, long sendTime) {
        // Unlike the other overloads, this one takes no caller callback. Listeners are notified
        // from onSuccess, and failures are left to KitOperationCallback's own handling.
        ChannelClient.getInstance().clearMessagesUnreadStatus(identifier.getType(), identifier.getTargetId(), identifier.getChannelId(), sendTime, new KitOperationCallback() {
            @Override
            public void onSuccess() {
                for (IChatEventListener listener : mChatEventListener) {
                    listener.onClearedUnreadStatus(identifier);
                }
            }
        });
    }


    /**
     * 设置草稿
     *
     * @param identifier 会话标识
     * @param content    草稿内容
     * @param callback   回调
     */
    public void saveTextMessageDraft(@NonNull final ConversationIdentifier identifier, @NonNull String content, @Nullable final IResultCallback<Boolean> callback) {
        ChannelClient.getInstance().saveTextMessageDraft(identifier.getType(), identifier.getTargetId(), identifier.getChannelId(), content, new IRongCoreCallback.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                // The callback gets the raw success value, true or false, before the check, while
                // listeners get onSaveDraft only when the value is true.
                if (callback != null) {
                    callback.onResult(success);
                }
                if (!success) {
                    return;
                }

                for (IChatEventListener listener : mChatEventListener) {
                    listener.onSaveDraft(identifier, content);
                }
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode errorCode) {
                // On error only the callback hears of it; no listener is told.
                if (callback != null) {
                    callback.onFailed(errorCode);
                }
            }
        });
    }

    /**
     * 移除会话
     *
     * @param identifier 会话标识
     * @param callback   回调
     */
    public void removeSingleChat(@NonNull final ConversationIdentifier identifier, @NonNull final IResultCallback<Boolean> callback) {
        // Uses RongCoreClient with type and target id only, so the channel id plays no part in
        // this removal.
        RongCoreClient.getInstance().removeConversation(identifier.getType(),
                identifier.getTargetId(), new IRongCoreCallback.ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean success) {
                        // A false result from the SDK ends here with false and no listener event.
                        if (!success) {
                            callback.onResult(false);
                            return;
                        }

                        // Listeners hear onConversationRemoved before message clearing starts. The
                        // callback is then passed on to clearMessages, so the caller's final
                        // result comes from that step and not from the removal itself.
                        for (IChatEventListener listener : mChatEventListener) {
                            listener.onConversationRemoved(identifier);
                        }

                        // 移除本地消息
                        MessageEventDispatcher.getInstance().clearMessages(identifier, callback);
                    }

                    @Override
                    public void onError(IRongCoreEnum.CoreErrorCode errorCode) {
                        callback.onFailed(errorCode);
                    }
                });
    }

    /**
     * 设置会话通知级别
     *
     * @param level    通知级别
     * @param callback 回调
     */
    public void setConversationChannelNotificationLevel(@NonNull final ConversationIdentifier identifier, @NonNull final IRongCoreEnum.PushNotificationLevel level, @NonNull final IResultCallback<Boolean> callback) {
        // Listeners get onUpdateConversationPushLevel before the callback gets true; they receive
        // only the identifier, not the level.
        ChannelClient.getInstance().setConversationChannelNotificationLevel(identifier.getType(), identifier.getTargetId(), identifier.getChannelId(), level, new KitOperationCallback() {
            @Override
            public void onSuccess() {
                for (IChatEventListener listener : mChatEventListener) {
                    listener.onUpdateConversationPushLevel(identifier);
                }
                if (callback != null) {
                    callback.onResult(true);
                }
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode coreErrorCode) {

                if (callback != null) {
                    callback.onFailed(coreErrorCode);
                }
            }
        });
    }

    /**
     * 获取免打扰状态
     */
    public void getChatNotificationStatus(@NonNull ConversationIdentifier identifier, @NonNull final IResultCallback<Conversation.ConversationNotificationStatus> callback) {
        // Pure pass-through: the SDK result or error goes straight to the callback, and no
        // listener is involved.
        ChannelClient.getInstance().getConversationNotificationStatus(identifier.getType(), identifier.getTargetId(), identifier.getChannelId(), new IRongCoreCallback.ResultCallback<Conversation.ConversationNotificationStatus>() {
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                callback.onResult(conversationNotificationStatus);
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode errorCode) {
                callback.onFailed(errorCode);
            }
        });
    }

    /**
     * 获取免打扰级别
     */
    public void getChatNotificationLevel(@NonNull ConversationIdentifier identifier, @NonNull final IResultCallback<IRongCoreEnum.PushNotificationLevel> callback) {
        // Like getChatNotificationStatus, this forwards the SDK result without notifying
        // listeners.
        ChannelClient.getInstance().getConversationNotificationLevel(identifier.getType(), identifier.getTargetId(), identifier.getChannelId(), new IRongCoreCallback.ResultCallback<IRongCoreEnum.PushNotificationLevel>() {
            @Override
            public void onSuccess(IRongCoreEnum.PushNotificationLevel level) {
                callback.onResult(level);
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode e) {
                callback.onFailed(e);
            }
        });
    }

    /**
     * 设置免打扰
     *
     * @param status   免打扰状态
     * @param callback 回调
     */
    public void setSingleChatNotificationStatus(@NonNull final ConversationIdentifier identifier, @NonNull final Conversation.ConversationNotificationStatus status, @NonNull final IResultCallback<Conversation.ConversationNotificationStatus> callback) {
        ChannelClient.getInstance().setConversationNotificationStatus(identifier.getType(), identifier.getTargetId(), identifier.getChannelId(), status, new IRongCoreCallback.ResultCallback<Conversation.ConversationNotificationStatus>() {
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus status) {
                callback.onResult(status);
                // After the callback, the new state is rebuilt as a ConversationStatus with the
                // target id, the type value and a one-entry map. The map is keyed "1" and holds
                // "1" for DO_NOT_DISTURB and "0" for any other status.
                ConversationStatus chatStatus = new ConversationStatus();
                chatStatus.setTargetId(identifier.getTargetId());
                chatStatus.setConversationType(identifier.getTypeValue());
                HashMap<String, String> conversationStatusMap = new HashMap<>(1);
                conversationStatusMap.put("1", status.equals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) ? "1" : "0");
                chatStatus.setStatus(conversationStatusMap);
                // 免打扰状态变化后需要通知其他监听者
                RongCoreEventDispatcher.getInstance().onStatusChanged(new ConversationStatus[]{chatStatus});
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode errorCode) {
                callback.onFailed(errorCode);
            }
        });
    }

    /**
     * 清除聊天记录
     *
     * @param identifier 会话标识
     */
    public void clearChatMessage(@NonNull final ConversationIdentifier identifier) {
        // Makes no SDK call and deletes nothing itself; it only tells listeners through
        // onClearedMessage.
        for (IChatEventListener listener : mChatEventListener) {
            listener.onClearedMessage(identifier);
        }
    }

}
