/*
 * Wraps the messaging SDK's send, insert, delete, recall, download and status calls behind one
 * shared instance, and turns SDK results into event objects passed to each registered
 * IMessageEventListener as well as to the caller's own callback. The listener list is the only
 * mutable state the instance keeps, and the SDK callbacks read it when they fire. Failed sends go
 * through filterSentMessage, which can hand the message to MessageResendManager and emits the
 * ERROR event only when it calls back. Media of messages without a positive id is fetched as a
 * plain file under a RongUtils.md5 key that the download and pause methods both build.
 */
package com.valratra.im.uikit.internal.core.dispatcher;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.internal.core.callback.IResultCallback;
import com.valratra.im.uikit.internal.core.chat.event.MessageDeleteEvent;
import com.valratra.im.uikit.internal.core.chat.event.MessageDownloadEvent;
import com.valratra.im.uikit.internal.core.chat.event.MessageInsertEvent;
import com.valratra.im.uikit.internal.core.chat.event.MessageRecallEvent;
import com.valratra.im.uikit.internal.core.chat.event.MessageRefreshEvent;
import com.valratra.im.uikit.internal.core.chat.event.MessageSendEvent;
import com.valratra.im.uikit.internal.core.chat.event.MessageSendMediaEvent;
import com.valratra.im.uikit.internal.core.context.ContextHolder;
import com.valratra.im.uikit.internal.interfaces.IMessageEventListener;
import com.valratra.im.uikit.internal.picture.tools.RongUtils;
import com.valratra.im.uikit.internal.preview.combineV1.CombineMessageUtils;
import com.valratra.im.uikit.internal.resend.MessageResendManager;
import com.valratra.im.uikit.internal.utils.ExecutorHelper;
import com.valratra.im.uikit.internal.utils.MessageUtil;
import com.valratra.im.uikit.internal.utils.StringUtil;
import com.valratra.im.uikit.internal.utils.ToastUtils;

import io.rong.common.FileUtils;
import io.rong.common.RLog;
import io.rong.imlib.ChannelClient;
import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreCallback.IDownloadMediaMessageCallback;
import io.rong.imlib.IRongCoreCallback.ISendMediaMessageCallback;
import io.rong.imlib.IRongCoreCallback.ISendMessageCallback;
import io.rong.imlib.IRongCoreCallback.OperationCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.IRongCoreEnum.CoreErrorCode;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.SendMessageOption;
import io.rong.message.MediaMessageContent;
import io.rong.message.ReadReceiptMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.SightMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Instances come only from getInstance; the private constructor keeps the one held by
 * SingletonHolder unique.
 */
public class MessageEventDispatcher {

    private static final String TAG = MessageEventDispatcher.class.getSimpleName();

    /**
     * The holder class is initialised on the first call, so the instance is created lazily, and
     * JVM class initialisation makes that creation happen once even when first calls run
     * concurrently.
     */
    public static MessageEventDispatcher getInstance() {
        return MessageEventDispatcher.SingletonHolder.sInstance;
    }

    /**
     * CopyOnWriteArrayList lets listeners be added or removed while an event is being dispatched:
     * each for-each loop walks a snapshot, so a listener removed mid-dispatch still gets the
     * current event and one added mid-dispatch first gets the next one.
     */
    private final List<IMessageEventListener> mMessageEventListener = new CopyOnWriteArrayList<>();

    private MessageEventDispatcher() {
    }

    /**
     * Null is ignored, and a listener already present by equals is not added again, so a listener
     * registered twice still gets each event once.
     */
    public void addMessageEventListener(IMessageEventListener listener) {
        if (listener == null) {
            return;
        }
        if (!mMessageEventListener.contains(listener)) {
            mMessageEventListener.add(listener);
        }
    }

    /**
     * Null is ignored, and removing a listener that was never added changes nothing.
     */
    public void removeMessageEventListener(IMessageEventListener listener) {
        if (listener == null) {
            return;
        }
        mMessageEventListener.remove(listener);
    }

    /**
     * Short form with no push content, push data or option; it passes a null SendMessageOption,
     * whereas the media short form builds a new one.
     */
    public void sendMessage(
            @NonNull final Message message,
            @Nullable final ISendMessageCallback callback) {
        sendMessage(message, null, null, null, callback);
    }

    public void sendMessage(
            @NonNull final Message message,
            @Nullable final String pushContent,
            @Nullable final String pushData,
            @Nullable final SendMessageOption option,
            @Nullable ISendMessageCallback callback) {
        // The SDK callback is wrapped so that the ATTACH, SUCCESS and ERROR stages reach listeners
        // as MessageSendEvent objects and then reach the caller's callback, which may be null.
        RongCoreClient.getInstance()
                .sendMessage(
                        message,
                        pushContent,
                        pushData,
                        option,
                        new ISendMessageCallback() {
                            @Override
                            public void onAttached(Message message) {
                                // Listeners are told before the caller's callback. Each event
                                // code pairs with the callback that emits it.
                                for (IMessageEventListener item : mMessageEventListener) {
                                    item.onSendMessage(
                                            new MessageSendEvent(
                                                    MessageSendEvent.ATTACH,
                                                    message));
                                }
                                if (callback != null) {
                                    callback.onAttached(message);
                                }
                            }

                            @Override
                            public void onSuccess(Message message) {
                                // filterSentMessage gets a null callback here, so it only logs and
                                // returns at its first check; nothing is queued for resend on
                                // success.
                                filterSentMessage(message, null, null);
                                for (IMessageEventListener item : mMessageEventListener) {
                                    item.onSendMessage(
                                            new MessageSendEvent(
                                                    MessageSendEvent.SUCCESS,
                                                    message));
                                }
                                if (callback != null) {
                                    callback.onSuccess(message);
                                }
                            }

                            @Override
                            public void onError(Message message, CoreErrorCode errorCode) {
                                // Listeners get ERROR only through this callback, after
                                // filterSentMessage decides whether the message goes to
                                // MessageResendManager; on that path the events are posted to the
                                // main thread when the manager answers, so the caller's onError
                                // below may run before them.
                                filterSentMessage(
                                    message,
                                    errorCode,
                                        new IResultCallback<Boolean>() {
                                            @Override
                                            public void onResult() {
                                                for (IMessageEventListener item : mMessageEventListener) {
                                                    item.onSendMessage(
                                                            new MessageSendEvent(
                                                                    MessageSendEvent.ERROR,
                                                                    message,
                                                                    errorCode));
                                                }
                                            }
                                        });
                                // The caller learns of the error at once, whatever
                                // filterSentMessage decided.
                                if (callback != null) {
                                    callback.onError(message, errorCode);
                                }
                            }
                        });
    }
    /**
     * 发送媒体类消息，不必自己处理消息的上传。
     *
     * @param message 要发送的消息实体。
     * @param callback 发送消息的回调
     */
    public void sendMediaMessage(
            @NonNull final Message message,
            @Nullable final ISendMediaMessageCallback callback) {
        // Passes a fresh SendMessageOption rather than null, unlike the plain sendMessage short
        // form.
        sendMediaMessage(message, null, null, new SendMessageOption(), callback);
    }

    /**
     * 发送媒体类消息，不必自己处理消息的上传。
     *
     * @param message 要发送的消息实体。
     * @param pushContent push 内容。
     * @param pushData push 时携带的附加信息，可为 null。
     * @param option 发送消息配置。
     * @param callback 发送消息的回调
     */
    public void sendMediaMessage(
            @NonNull final Message message,
            @Nullable final String pushContent,
            @Nullable final String pushData,
            @Nullable final SendMessageOption option,
            @Nullable final ISendMediaMessageCallback callback) {
        // Same wrapping as sendMessage, with PROGRESS and CANCEL stages added; each stage becomes
        // a MessageSendMediaEvent for listeners before the caller's callback runs.
        RongCoreClient.getInstance()
                .sendMediaMessage(
                        message,
                        pushContent,
                        pushData,
                        option,
                        new ISendMediaMessageCallback() {
                            @Override
                            public void onProgress(Message message, int progress) {
                                // Progress values go unchanged to both listeners and the caller;
                                // nothing here filters or throttles them.
                                for (IMessageEventListener item : mMessageEventListener) {
                                    item.onSendMediaMessage(
                                            new MessageSendMediaEvent(
                                                    MessageSendMediaEvent.PROGRESS,
                                                    message,
                                                    progress));
                                }
                                if (callback != null) {
                                    callback.onProgress(message, progress);
                                }
                            }

                            @Override
                            public void onCanceled(Message message) {
                                // As on success, the null callback makes filterSentMessage log and
                                // return, so a canceled upload is not handed to the resend
                                // manager.
                                filterSentMessage(message, null, null);
                                for (IMessageEventListener item : mMessageEventListener) {
                                    item.onSendMediaMessage(
                                            new MessageSendMediaEvent(
                                                    MessageSendMediaEvent.CANCEL,
                                                    message));
                                }
                                if (callback != null) {
                                    callback.onCanceled(message);
                                }
                            }

                            @Override
                            public void onAttached(Message message) {

                                // ATTACH skips filterSentMessage; listeners and then the caller
                                // get it straight away.
                                for (IMessageEventListener item : mMessageEventListener) {
                                    item.onSendMediaMessage(
                                            new MessageSendMediaEvent(
                                                    MessageSendMediaEvent.ATTACH,
                                                    message));
                                }
                                if (callback != null) {
                                    callback.onAttached(message);
                                }
                            }

                            @Override
                            public void onSuccess(Message message) {
                                filterSentMessage(message, null, null);
                                for (IMessageEventListener item : mMessageEventListener) {
                                    item.onSendMediaMessage(
                                            new MessageSendMediaEvent(
                                                    MessageSendMediaEvent.SUCCESS,
                                                    message));
                                }
                                if (callback != null) {
                                    callback.onSuccess(message);
                                }
                            }

                            @Override
                            public void onError(Message message, CoreErrorCode errorCode) {

                                // Same deferred ERROR path as in sendMessage:
                                // MessageSendMediaEvent.ERROR is emitted from the
                                // filterSentMessage callback, possibly after the caller's onError
                                // has run.
                                filterSentMessage(
                                    message,
                                    errorCode,
                                        new IResultCallback<Boolean>() {
                                            @Override
                                            public void onResult() {
                                                for (IMessageEventListener item : mMessageEventListener) {
                                                    item.onSendMediaMessage(
                                                            new MessageSendMediaEvent(
                                                                    MessageSendMediaEvent.ERROR,
                                                                    message,
                                                                    errorCode));
                                                }
                                            }
                                        });

                                if (callback != null) {
                                    callback.onError(message, errorCode);
                                }
                            }
                        });
    }

    /**
     * 取消媒体消息发送
     *
     * @param message 需要取消发送的媒体消息.
     * @param callback 操作结果的回调
     */
    public void cancelSendMediaMessage(
            @NonNull final Message message, @Nullable final IResultCallback<Boolean> callback) {
        // Unlike the send methods, the caller's callback runs before listeners are told, and on
        // error only the caller hears of it.
        RongCoreClient.getInstance()
                .cancelSendMediaMessage(
                        message,
                        new OperationCallback() {
                            @Override
                            public void onSuccess() {
                                if (callback != null) {
                                    callback.onResult();
                                }
                                // Listeners get the bare message through onCancelSendMediaMessage
                                // here, not a MessageSendMediaEvent.
                                for (IMessageEventListener item : mMessageEventListener) {
                                    item.onCancelSendMediaMessage(message);
                                }
                            }

                            @Override
                            public void onError(CoreErrorCode errorCode) {
                                if (callback != null) {
                                    callback.onFailed(errorCode);
                                }
                            }
                        });
    }

    /**
     * The callback is required, because both branches call it without a null check. Listeners get
     * a MessageInsertEvent on success only, before the callback runs. The identifier is split into
     * type, target id and channel id for ChannelClient.
     */
    public void insertOutgoingMessage(
            @NonNull final ConversationIdentifier identifier,
            @NonNull final Message.SentStatus sentStatus,
            @Nullable final MessageContent content,
            final long sentTime,
            @NonNull final IRongCoreCallback.ResultCallback<Message> callback) {
        ChannelClient.getInstance()
                .insertOutgoingMessage(
                        identifier.getType(),
                        identifier.getTargetId(),
                        identifier.getChannelId(),
                        sentStatus,
                        content,
                        sentTime,
                        new IRongCoreCallback.ResultCallback<Message>() {
                            @Override
                            public void onSuccess(Message message) {
                                for (IMessageEventListener item : mMessageEventListener) {
                                    item.onInsertMessage(new MessageInsertEvent(message));
                                }
                                callback.onSuccess(message);
                            }

                            @Override
                            public void onError(CoreErrorCode errorCode) {
                                callback.onError(errorCode);
                            }
                        });
    }

    /**
     * 删除指定消息，已发送成功的消息会同时删除服务器保存的消息
     *
     * @param messages 需要删除的消息
     * @param callback 操作结果的回调
     */
    public void deleteMessages(
            @NonNull ConversationIdentifier identifier,
            @NonNull final Message[] messages,
            @Nullable final IResultCallback<Boolean> callback) {
        // Only the identifier's type and target id are used; its channel id is not passed on.
        deleteMessages(identifier.getType(), identifier.getTargetId(), messages, callback);
    }

    /**
     * 删除指定消息，已发送成功的消息会同时删除服务器保存的消息
     *
     * @param conversationType 会话的类型
     * @param targetId 会话 ID
     * @param messages 需要删除的消息
     * @param callback 操作结果的回调
     */
    public void deleteMessages(
            @NonNull final Conversation.ConversationType conversationType,
            @NonNull final String targetId,
            @NonNull final Message[] messages,
            @Nullable final IResultCallback<Boolean> callback) {
        // Pending transfers are stopped first: outgoing media has its upload canceled and incoming
        // media its download canceled, both with a null callback, so failures there are not
        // reported. Non-media content is skipped.
        for (Message message : messages) {
            if (message.getContent() instanceof MediaMessageContent) {
                if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                    MessageEventDispatcher.getInstance().cancelSendMediaMessage(message, null);
                } else {
                    MessageEventDispatcher.getInstance().cancelDownloadMediaMessage(message, null);
                }
            }
        }

        // Messages are split by sent status through isMessageSendUnSuccess. For example, with one
        // SENT and one FAILED message, the successful array holds the first id and the
        // unsuccessful array the second, and both branches below run.
        int[] sendSuccessMessages = getSuccessMessageIds(messages);
        if (sendSuccessMessages != null && sendSuccessMessages.length > 0) {
            // The remote delete is given the whole messages array, and when it succeeds the ids of
            // all those messages are deleted locally.
            RongCoreClient.getInstance()
                    .deleteRemoteMessages(
                            conversationType,
                            targetId,
                            messages,
                            new OperationCallback() {
                                @Override
                                public void onSuccess() {
                                    // Ids are rebuilt from every message in input order, and these
                                    // are what the MessageDeleteEvent later carries.
                                    int[] messageIds = new int[messages.length];
                                    for (int i = 0; i < messages.length; i++) {
                                        messageIds[i] = messages[i].getMessageId();
                                    }

                                    // The same callback passed to deleteMessages is handed on, so
                                    // the caller's result comes from the local delete, not the
                                    // remote one.
                                    deleteLocalMessage(
                                            messageIds, conversationType, targetId, callback);
                                }

                                @Override
                                public void onError(CoreErrorCode errorCode) {
                                    // On a remote failure no local delete follows in this branch,
                                    // so messages with a successful status stay stored; unsent
                                    // ones are still removed by the branch below.
                                    if (callback != null) {
                                        callback.onFailed(errorCode);
                                    }
                                }
                            });
        }

        // Failed, sending or canceled messages are removed locally without waiting for the remote
        // call. If every message falls in this group, the remote branch above is skipped, and if
        // none does, this one is.
        int[] unSuccessMessages = getUnSuccessMessageIds(messages);
        if (unSuccessMessages != null && unSuccessMessages.length > 0) {
            deleteLocalMessage(unSuccessMessages, conversationType, targetId, callback);
        }
    }

    /**
     * 撤回消息，超出可撤回时间时提示并返回
     *
     * @param message 需要撤回的消息。
     * @param pushContent 消息推送内容.
     * @param callback 操作返回结果的回调
     */
    public void recallMessage(
            @NonNull final Message message,
            @Nullable final String pushContent,
            @NonNull final IResultCallback<Boolean> callback) {
        // When MessageUtil.canRecall rejects the message, a toast is shown and the method returns
        // without calling the callback, so neither onResult nor onFailed arrives.
        if(!MessageUtil.canRecall(message)){
            ToastUtils.show(StringUtil.getString(R.string.rc_delete_message_for_all_overtime));
            return;
        }
        RongCoreClient.getInstance()
                .recallMessage(
                        message,
                        pushContent,
                        new IRongCoreCallback.ResultCallback<RecallNotificationMessage>() {
                            @Override
                            public void onSuccess(
                                    final RecallNotificationMessage recallNotificationMessage) {
                                // The recall event pairs the original message's conversation type,
                                // target id and message id with the notification content that the
                                // SDK returned.
                                for (IMessageEventListener item : mMessageEventListener) {
                                    item.onRecallEvent(
                                            new MessageRecallEvent(
                                                    message.getConversationType(),
                                                    message.getTargetId(),
                                                    message.getMessageId(),
                                                    recallNotificationMessage));
                                }
                                // callback is annotated non-null but is still checked, so a null
                                // passed anyway is tolerated.
                                if (callback != null) {
                                    callback.onResult();
                                }
                            }

                            @Override
                            public void onError(final CoreErrorCode errorCode) {
                                if (callback != null) {
                                    callback.onFailed(errorCode);
                                }
                            }
                        });
    }

    /**
     * 下载多媒体消息资源。未入库的消息按媒体地址直接下载文件。
     *
     * @param message 文件消息内容
     * @param callback 下载结果的回调
     */
    public void downloadMediaMessage(
            @NonNull final Message message,
            @Nullable final IDownloadMediaMessageCallback callback) {

        // START goes to listeners before either branch, even when the later branch finds the file
        // already present and reports SUCCESS at once.
        for (IMessageEventListener item : mMessageEventListener) {
            item.onDownloadMessage(new MessageDownloadEvent(MessageDownloadEvent.START, message));
        }

        // A positive id routes the download through the SDK's message-based API, and its four
        // outcomes are relayed as MessageDownloadEvent stages; otherwise the media is fetched as a
        // standalone file by URL.
        if (message.getMessageId() > 0) {
            RongCoreClient.getInstance()
                    .downloadMediaMessage(
                            message,
                            new IRongCoreCallback.IDownloadMediaMessageCallback() {
                                @Override
                                public void onSuccess(Message message) {
                                    for (IMessageEventListener item : mMessageEventListener) {
                                        item.onDownloadMessage(
                                                new MessageDownloadEvent(
                                                        MessageDownloadEvent.SUCCESS,
                                                        message));
                                    }
                                    if (callback != null) {
                                        callback.onSuccess(message);
                                    }
                                }

                                @Override
                                public void onProgress(Message message, int progress) {
                                    for (IMessageEventListener item : mMessageEventListener) {
                                        item.onDownloadMessage(
                                                new MessageDownloadEvent(
                                                        MessageDownloadEvent.PROGRESS,
                                                        message,
                                                        progress));
                                    }
                                    if (callback != null) {
                                        callback.onProgress(message, progress);
                                    }
                                }

                                @Override
                                public void onError(Message message, CoreErrorCode errorCode) {
                                    for (IMessageEventListener item : mMessageEventListener) {
                                        item.onDownloadMessage(
                                                new MessageDownloadEvent(
                                                        MessageDownloadEvent.ERROR,
                                                        message,
                                                        errorCode));
                                    }
                                    if (callback != null) {
                                        callback.onError(message, errorCode);
                                    }
                                }

                                @Override
                                public void onCanceled(Message message) {
                                    for (IMessageEventListener item : mMessageEventListener) {
                                        item.onDownloadMessage(
                                                new MessageDownloadEvent(
                                                        MessageDownloadEvent.CANCEL,
                                                        message));
                                    }
                                    if (callback != null) {
                                        callback.onCanceled(message);
                                    }
                                }
                            });
        } else {
            // The target directory and file name come from the content's local path when its
            // parent directory exists; otherwise they come from the path that CombineMessageUtils
            // builds.
            final MediaMessageContent mediaMessageContent =
                    (MediaMessageContent) message.getContent();
            String filepath;
            String fileName = null;
            // Falls back when the local path is missing, has no path part, or its parent directory
            // is not found by FileUtils.isFileExistsWithUri.
            if (mediaMessageContent.getLocalPath() == null
                    || mediaMessageContent.getLocalPath().getPath() == null
                    || !FileUtils.isFileExistsWithUri(
                            ContextHolder.getContext(),
                            Uri.parse(
                                    new File(mediaMessageContent.getLocalPath().getPath())
                                            .getParent()))) {
                // getCombineV2FilePath is given the content and the message's object name, and its
                // result supplies both the directory and the file name.
                File file =
                        new File(
                                CombineMessageUtils.getInstance()
                                        .getCombineV2FilePath(
                                                mediaMessageContent, message.getObjectName()));
                filepath = file.getParent();
                fileName = file.getName();
            } else {
                File file = new File(mediaMessageContent.getLocalPath().getPath());
                filepath = file.getParent();
                fileName = file.getName();
            }
            // An existing destination file short-circuits the download: the local path is pointed
            // at it and SUCCESS is reported with no PROGRESS events.
            File desFile = new File(filepath, fileName);
            if (FileUtils.isFileExistsWithUri(ContextHolder.getContext(), Uri.parse(desFile.toString()))) {
                mediaMessageContent.setLocalPath(Uri.fromFile(desFile));
                for (IMessageEventListener item : mMessageEventListener) {
                    item.onDownloadMessage(new MessageDownloadEvent(MessageDownloadEvent.SUCCESS, message));
                }
                if (callback != null) {
                    callback.onSuccess(message);
                }
            } else {
                // The directory is created when it is missing; a failed mkdirs is only logged, and
                // the download still starts.
                if (filepath != null) {
                    File dest = new File(filepath);
                    if (!dest.exists()) {
                        RLog.d(TAG, "copyFile: dir does not exist!");
                        boolean successMkdir = dest.mkdirs();
                        if (!successMkdir) {
                            RLog.e(TAG, "CREATED_FOLDERS_FAIL");
                        }
                    }
                }
                // The task key is RongUtils.md5 of the content name joined to the media URL.
                // pauseDownloadMediaMessage computes the same key, so changing it on one side
                // alone would stop pauses from reaching this download.
                String uid =
                        RongUtils.md5(mediaMessageContent.getName() + mediaMessageContent.getMediaUrl());
                // fileName is assigned on more than one path and so cannot be captured by the
                // callback; this final copy can. filepath is assigned once on each path, so it is
                // captured directly.
                final String finalFileName = fileName;
                RongCoreClient.getInstance()
                        .downloadMediaFile(
                                uid,
                                mediaMessageContent.getMediaUrl().toString(),
                                finalFileName,
                                filepath,
                                new IRongCoreCallback.IDownloadMediaFileCallback() {

                                    // The full path the download was asked to write to, compared
                                    // with newMediaFileName on success to detect a rename.
                                    private final String originMediaFileName =
                                            new File(filepath, finalFileName).getPath();

                                    private String newMediaFileName = originMediaFileName;

                                    @Override
                                    public void onFileNameChanged(String fileName) {
                                        // Only the name changes; the directory stays filepath. For
                                        // example, a request for /d/a.zip that the SDK renames to
                                        // a(1).zip sets this to /d/a(1).zip, so onSuccess sees a
                                        // difference and copies it to /d/a.zip.
                                        newMediaFileName = filepath + File.separator + fileName;
                                    }

                                    @Override
                                    public void onSuccess() {
                                        String fileName = newMediaFileName;
                                        if (!TextUtils.equals(originMediaFileName, newMediaFileName)) {
                                            File file = new File(originMediaFileName);
                                        // An exception from the copy is printed and swallowed, so
                                        // success is still reported to listeners and the caller.
                                        try {
                                            boolean isSuccess = FileUtils.copyFile(
                                                    newMediaFileName, file.getParent(), file.getName());
                                            if (isSuccess) {
                                                fileName = originMediaFileName;
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        }
                                        // A renamed file is copied back to the requested name;
                                        // the renamed path stays only if that copy fails.
                                        mediaMessageContent.setLocalPath(Uri.parse(fileName));
                                        for (IMessageEventListener item : mMessageEventListener) {
                                            item.onDownloadMessage(
                                                    new MessageDownloadEvent(
                                                            MessageDownloadEvent.SUCCESS,
                                                            message));
                                        }
                                        if (callback != null) {
                                            callback.onSuccess(message);
                                        }
                                    }

                                    @Override
                                    public void onProgress(int progress) {
                                        for (IMessageEventListener item : mMessageEventListener) {
                                            item.onDownloadMessage(
                                                    new MessageDownloadEvent(
                                                            MessageDownloadEvent.PROGRESS,
                                                            message,
                                                            progress));
                                        }
                                        if (callback != null) {
                                            callback.onProgress(message, progress);
                                        }
                                    }

                                    @Override
                                    public void onError(IRongCoreEnum.CoreErrorCode code) {
                                        for (IMessageEventListener item : mMessageEventListener) {
                                            item.onDownloadMessage(
                                                    new MessageDownloadEvent(
                                                            MessageDownloadEvent.ERROR,
                                                            message,
                                                            CoreErrorCode.valueOf(code.getCode())));
                                        }
                                        if (callback != null) {
                                            callback.onError(message, code);
                                        }
                                    }

                                    @Override
                                    public void onCanceled() {
                                        for (IMessageEventListener item : mMessageEventListener) {
                                            item.onDownloadMessage(
                                                    new MessageDownloadEvent(
                                                            MessageDownloadEvent.CANCEL,
                                                            message));
                                        }
                                        if (callback != null) {
                                            callback.onCanceled(message);
                                        }
                                    }
                                });
            }
        }
    }

    /**
     * 暂停下载多媒体消息的资源。
     *
     * @param message 正在下载多媒体消息的消息实体。
     * @param callback 操作结果的回调。
     */
    public void pauseDownloadMediaMessage(
            @NonNull final Message message, @Nullable final IResultCallback<Boolean> callback) {
        // Messages with a positive id are paused through the SDK's message API; others through the
        // file API, using the same RongUtils.md5 key that the file download used. Listeners get
        // PAUSE only when the pause succeeds.
        if (message.getMessageId() > 0) {
            RongCoreClient.getInstance()
                    .pauseDownloadMediaMessage(
                            message,
                            new OperationCallback() {
                                @Override
                                public void onSuccess() {
                                    for (IMessageEventListener item : mMessageEventListener) {
                                        item.onDownloadMessage(
                                                new MessageDownloadEvent(
                                                        MessageDownloadEvent.PAUSE,
                                                        message));
                                    }
                                    if (callback != null) {
                                        callback.onResult();
                                    }
                                }

                                @Override
                                public void onError(CoreErrorCode errorCode) {
                                    if (callback != null) {
                                        callback.onFailed(errorCode);
                                    }
                                }
                            });
        } else {
            // Non-media content without a positive id returns here, and the callback is never
            // called.
            if (!(message.getContent() instanceof MediaMessageContent)) {
                return;
            }
            MediaMessageContent messageContent = (MediaMessageContent) message.getContent();
            RongCoreClient.getInstance()
                    .pauseDownloadMediaFile(
                            RongUtils.md5(
                                    messageContent.getName() + messageContent.getMediaUrl()),
                            new IRongCoreCallback.OperationCallback() {
                                @Override
                                public void onSuccess() {
                                    for (IMessageEventListener item : mMessageEventListener) {
                                        item.onDownloadMessage(
                                                new MessageDownloadEvent(
                                                        MessageDownloadEvent.PAUSE,
                                                        message));
                                    }
                                    if (callback != null) {
                                        callback.onResult();
                                    }
                                }

                                @Override
                                public void onError(
                                        IRongCoreEnum.CoreErrorCode coreErrorCode) {
                                    if (callback != null) {
                                        // The code goes through CoreErrorCode.valueOf on its
                                        // numeric value before it reaches the callback.
                                        callback.onFailed(
                                                CoreErrorCode.valueOf(coreErrorCode.getCode()));
                                    }
                                }
                            });
        }
    }

    /**
     * 取消下载中的多媒体消息的资源。
     *
     * @param message 正在下载多媒体消息的消息实体。
     * @param callback 操作结果的回调。
     */
    public void cancelDownloadMediaMessage(
            @NonNull final Message message, @Nullable final IResultCallback<Boolean> callback) {
        // There is no branch on message id here, so every message goes to the SDK's message-based
        // cancel. Listeners get CANCEL only when the SDK reports success. deleteMessages calls
        // this with a null callback for incoming media.
        RongCoreClient.getInstance()
                .cancelDownloadMediaMessage(
                        message,
                        new OperationCallback() {
                            @Override
                            public void onSuccess() {
                                for (IMessageEventListener item : mMessageEventListener) {
                                    item.onDownloadMessage(
                                            new MessageDownloadEvent(
                                                    MessageDownloadEvent.CANCEL,
                                                    message));
                                }
                                if (callback != null) {
                                    callback.onResult();
                                }
                            }

                            @Override
                            public void onError(CoreErrorCode errorCode) {
                                if (callback != null) {
                                    callback.onFailed(errorCode);
                                }
                            }
                        });
    }

    /**
     * 清除某一会话的历史消息
     *
     * @param identifier 会话标识符
     * @param callback 是否清除成功的回调
     */
    public void clearMessages(
            @NonNull final ConversationIdentifier identifier,
            @NonNull final IResultCallback<Boolean> callback) {
        // Unlike the other operations, the outcome is not sent to IMessageEventListener instances.
        // On success the caller hears first, then ChatEventDispatcher.clearChatMessage runs for
        // the identifier. callback must not be null.
        RongCoreClient.getInstance()
                .cleanHistoryMessages(
                        identifier.getType(),
                        identifier.getTargetId(),
                        0,
                        true,
                        new OperationCallback() {
                            @Override
                            public void onSuccess() {
                                callback.onResult(true);
                                ChatEventDispatcher.getInstance().clearChatMessage(identifier);
                            }

                            @Override
                            public void onError(CoreErrorCode errorCode) {
                                callback.onFailed(errorCode);
                            }
                        });
    }

    /**
     * 给单聊对方发送一条正在输入的状态
     *
     * @param identifier 接收方ID
     * @param typingContentType 正在输入的消息类型
     */
    public void sendTypingStatus(
            @NonNull final ConversationIdentifier identifier,
            @NonNull final String typingContentType) {
        // Only private conversations send a typing status; any other conversation type returns
        // silently. The identifier's channel id is not used.
        if (identifier.getType().equals(Conversation.ConversationType.PRIVATE)) {
            ChannelClient.getInstance()
                    .sendTypingStatus(
                            identifier.getType(), identifier.getTargetId(), "", typingContentType);
        }
    }

    /**
     * 修改消息的发送状态
     *
     * @param message 需要更新发送状态的消息
     */
    public void setMessageSentStatus(@NonNull final Message message) {
        // The result is dropped.
        setMessageSentStatus(message, null);
    }

    public void setMessageSentStatus(
            @NonNull final Message message,
            @Nullable final IRongCoreCallback.ResultCallback<Boolean> callback) {
        // Pure pass-through with a callback that may be null; no listener is told of the new
        // status.
        RongCoreClient.getInstance()
                .setMessageSentStatus(
                        message,
                        new IRongCoreCallback.ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                if (callback != null) {
                                    callback.onSuccess(aBoolean);
                                }
                            }

                            @Override
                            public void onError(CoreErrorCode errorCode) {
                                if (callback != null) {
                                    callback.onError(errorCode);
                                }
                            }
                        });
    }

    /**
     * 获取指定会话中第一条未读消息
     *
     * @param callback 返回消息实体
     * @param identifier 查询会话id
     */
    public void getTheFirstUnreadMessage(
            @NonNull final ConversationIdentifier identifier,
            @NonNull IResultCallback<Message> callback) {
        // Passes the SDK result straight through. The callback is invoked without a null check, so
        // it must not be null.
        RongCoreClient.getInstance()
                .getTheFirstUnreadMessage(
                        identifier.getType(),
                        identifier.getTargetId(),
                        new IRongCoreCallback.ResultCallback<Message>() {
                            @Override
                            public void onSuccess(Message message) {
                                callback.onResult(message);
                            }

                            @Override
                            public void onError(CoreErrorCode errorCode) {
                                callback.onFailed(errorCode);
                            }
                        });
    }

    /**
     * 将接收到的消息设为已读，并清除会话中截至该消息时间的未读状态
     *
     * @param identifier 会话标识符
     * @param message 要清除的消息
     */
    public void setReceivedStatusReadAndCleanUnreadStatus(
            @NonNull final ConversationIdentifier identifier, @NonNull Message message) {
        // Outgoing messages are ignored entirely, including the unread clearing below.
        if (Message.MessageDirection.SEND.equals(message.getMessageDirection())) {
            return;
        }
        // The read flag is set on the passed object first, then saved by message id with no
        // callback, so a failed save goes unreported and the in-memory flag stays set.
        if (!message.getReceivedStatus().isRead()) {
            message.getReceivedStatus().setRead();
            RongCoreClient.getInstance().setMessageReceivedStatus(message.getMessageId(), message.getReceivedStatus(),null );
        }
        // Unread status is cleared up to this message's sent time even when the message was
        // already marked read.
        ChatEventDispatcher.getInstance().clearMessagesUnreadStatus(
                        identifier, message.getSentTime());
    }

    /**
     * Only notifies listeners with a MessageRefreshEvent; nothing is written through the SDK.
     */
    public void refreshMessage(Message message){
        for (IMessageEventListener item : mMessageEventListener) {
            item.onRefreshEvent(new MessageRefreshEvent(message));
        }
    }

    /**
     * 将需要存储的消息交给重发管理，回调在主线程执行
     */
    public void filterSentMessage(
        @NonNull final Message message,
        @Nullable final CoreErrorCode errorCode,
        @Nullable IResultCallback<Boolean> callback) {
        // The send success and cancel paths pass a null callback, so they end here with just a log
        // line.
        if (callback == null) {
            RLog.e(TAG, "filterSentMessage callback is null");
            return;
        }

        // Missing content skips all resend handling but still calls back, so the send error paths
        // still emit ERROR.
        MessageContent content = message.getContent();
        if (content == null) {
            RLog.e(TAG, "filterSentMessage content is null");
            callback.onResult();
            return;
        }

        // All three conditions must hold; a compression failure on other content, or another error
        // on a SightMessage, goes on to the tag check.
        if (errorCode != null
            && errorCode.code == CoreErrorCode.RC_VIDEO_COMPRESS_FAILED.code
            && message.getContent() instanceof SightMessage) {
            // 小视频压缩失败不重发
            callback.onResult();
            return;
        }

        // Content whose class has no MessageTag annotation returns here without the callback being
        // invoked, so the send error paths emit no ERROR event for it.
        MessageTag messageTag = message.getContent().getClass().getAnnotation(MessageTag.class);
        if (messageTag == null) {
            return;
        }

        // Content goes to MessageResendManager when the tag's flag has its lowest bit set, or when
        // it is a ReadReceiptMessage whatever its flag; otherwise the callback runs at once on the
        // current thread. For example, a flag of 3 has bit 0 set and is queued, while a flag of 2
        // is not.
        if ((messageTag.flag() & 1) == 1
            || content instanceof ReadReceiptMessage) {

            MessageResendManager.getInstance().addResendMessage(
                message,
                errorCode,
                (msg, code) -> {
                    // The manager's callback arguments are ignored; onResult is posted to the main
                    // thread through ExecutorHelper, so ERROR events from this path arrive there
                    // whatever thread the manager answers on.
                    ExecutorHelper.getInstance().mainThread().execute(callback::onResult);
                });
        } else {
            callback.onResult();
        }
    }

    /**
     * Collects the ids of messages whose status is FAILED, SENDING or CANCELED, in input order. It
     * returns null rather than an empty array when none match, and deleteMessages checks for that.
     */
    private int[] getUnSuccessMessageIds(final Message[] messages) {
        List<Integer> unSuccessMessages = new ArrayList<>();
        for (Message message : messages) {
            if (isMessageSendUnSuccess(message)) {
                unSuccessMessages.add(message.getMessageId());
            }
        }

        if (unSuccessMessages.size() == 0) {
            return null;
        }

        // Unboxes into a primitive array sized exactly to the matches.
        int[] unSuccessMessageIds = new int[unSuccessMessages.size()];
        for (int i = 0; i < unSuccessMessages.size(); i++) {
            unSuccessMessageIds[i] = unSuccessMessages.get(i);
        }

        return unSuccessMessageIds;
    }

    /**
     * Complement of getUnSuccessMessageIds: every message that isMessageSendUnSuccess rejects
     * counts as successful. It returns null when nothing matches, including for an empty input
     * array.
     */
    private int[] getSuccessMessageIds(final Message[] messages) {
        List<Integer> successMessages = new ArrayList<>();
        for (Message message : messages) {
            if (!isMessageSendUnSuccess(message)) {
                successMessages.add(message.getMessageId());
            }
        }

        if (successMessages.size() == 0) {
            return null;
        }

        int[] successMessageIds = new int[successMessages.size()];
        for (int i = 0; i < successMessages.size(); i++) {
            successMessageIds[i] = successMessages.get(i);
        }

        return successMessageIds;
    }

    /**
     * Any sent status other than these three counts as successfully sent, and that decides whether
     * deleteMessages asks the server to delete the message.
     */
    private boolean isMessageSendUnSuccess(Message message) {
        return message.getSentStatus() == Message.SentStatus.FAILED
                || message.getSentStatus() == Message.SentStatus.SENDING
                || message.getSentStatus() == Message.SentStatus.CANCELED;
    }

    /**
     * Deletes by local id, and on success sends listeners one MessageDeleteEvent carrying the same
     * ids plus the conversation. The Boolean from the SDK is not inspected, so the event fires
     * whatever its value. Errors reach only the caller.
     */
    private void deleteLocalMessage(
            int[] messageIds,
            @NonNull final Conversation.ConversationType conversationType,
            @NonNull final String targetId,
            @Nullable final IResultCallback<Boolean> callback) {
        RongCoreClient.getInstance()
                .deleteMessages(
                        messageIds,
                        new IRongCoreCallback.ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(final Boolean aBoolean) {
                                for (IMessageEventListener item : mMessageEventListener) {
                                    item.onDeleteMessage(
                                            new MessageDeleteEvent(
                                                    conversationType, targetId, messageIds));
                                }
                                if (callback != null) {
                                    callback.onResult();
                                }
                            }

                            @Override
                            public void onError(IRongCoreEnum.CoreErrorCode errorCode) {
                                if (callback != null) {
                                    callback.onFailed(errorCode);
                                }
                            }
                        });
    }

    /**
     * sInstance is built when this holder class is first initialised, which the first getInstance
     * call triggers.
     */
    private static class SingletonHolder {
        static MessageEventDispatcher sInstance = new MessageEventDispatcher();
    }
}
