/* Stand-in for the IM SDK's core client (local replacement, see README). */
package io.rong.imlib;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import io.rong.imlib.IRongCoreEnum.CoreErrorCode;
import io.rong.imlib.IRongCoreListener.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.common.SavePathUtils;
import io.rong.imlib.listener.OnReceiveMessageWrapperListener;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.HistoryMessageOption;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.ReceivedProfile;
import io.rong.imlib.model.SendMessageOption;
import io.rong.imlib.model.TagInfo;
import io.rong.imlib.typingmessage.TypingMessageManager;
import io.rong.message.MediaMessageContent;
import io.rong.message.RecallNotificationMessage;

/**
 * The core client over the local store (LocalStore), a process-wide singleton usable before
 * start-up. Every callback and listener is called on the main thread. The host starts it with
 * {@link #init}, connects a user with {@link #connect}; {@link LocalServer} stands in for the
 * server. Calls without a channel id work on channel "".
 */
public class RongCoreClient {

    /** The kit's extension module, loaded by class name as an SDK loads its modules. */
    private static final String KIT_MODULE =
            "com.valratra.im.uikit.internal.core.extension.GlobalKitExtensionModule";
    private static final int VIDEO_LIMIT_SECONDS = 120;
    /** Bytes copied per main-thread step of an upload or download. */
    private static final int CHUNK_SIZE = 16 * 1024;

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static final RongCoreClient sInstance = new RongCoreClient();
    private static final List<IRongCoreListener.ConnectionStatusListener> sConnectionListeners =
            new CopyOnWriteArrayList<>();
    private static final List<OnReceiveMessageWrapperListener> sReceiveListeners = new CopyOnWriteArrayList<>();
    private static final Set<Class<? extends MessageContent>> sMessageTypes =
            Collections.synchronizedSet(new LinkedHashSet<Class<? extends MessageContent>>());
    /** Running uploads ("up:" id) and downloads ("down:" id, "file:" uid); main thread only. */
    private static final Map<String, Transfer> sTransfers = new HashMap<>();

    private static volatile IRongCoreListener.OnRecallMessageListener sRecallListener;
    private static volatile Context sContext;
    private static volatile IMLibExtensionModule sModule;
    private static volatile String sCurrentUserId;
    private static volatile ConnectionStatus sStatus = ConnectionStatus.UNCONNECTED;

    volatile IRongCoreListener.ConversationStatusListener conversationStatusListener;
    volatile IRongCoreListener.ReadReceiptV4Listener readReceiptV4Listener;

    private RongCoreClient() {}

    public static RongCoreClient getInstance() {
        return sInstance;
    }

    // Host entry points.

    /**
     * Start-up: loads the kit's extension module (once per process) and calls its onCreate, then
     * registers the content types it lists.
     */
    public static void init(Context context, String appKey) {
        sContext = context.getApplicationContext();
        if (sModule == null) {
            try {
                sModule = (IMLibExtensionModule) Class.forName(KIT_MODULE).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot load " + KIT_MODULE, e);
            }
        }
        sModule.onCreate(context, appKey);
        if (sModule.getMessageContentList() != null) {
            registerMessageType(sModule.getMessageContentList());
        }
    }

    /**
     * Connects userId (after {@link #init}): tells the module the service is connected and the
     * user logged in, then reports CONNECTED.
     */
    public static void connect(String userId) {
        // Any user id connects at once, with no token and no callback. The SDK's connect
        // authenticates a token against the server and can fail.
        sCurrentUserId = userId;
        sModule.onServiceConnected(sContext, null, null);
        sModule.onLogin(userId, null);
        setConnectionStatus(ConnectionStatus.CONNECTED);
    }

    /** Reports a connection status change to the module and the connection listeners. */
    public static void setConnectionStatus(final ConnectionStatus status) {
        sStatus = status;
        MAIN.post(() -> {
            if (sModule != null) {
                sModule.onConnectStatusChanged(status);
            }
            for (IRongCoreListener.ConnectionStatusListener listener : sConnectionListeners) {
                listener.onChanged(status);
            }
        });
    }

    // Listeners and state.

    public static void addConnectionStatusListener(IRongCoreListener.ConnectionStatusListener listener) {
        if (!sConnectionListeners.contains(listener)) {
            sConnectionListeners.add(listener);
        }
    }

    public static void removeConnectionStatusListener(IRongCoreListener.ConnectionStatusListener listener) {
        sConnectionListeners.remove(listener);
    }

    public static void addOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        if (!sReceiveListeners.contains(listener)) {
            sReceiveListeners.add(listener);
        }
    }

    public static void setOnRecallMessageListener(IRongCoreListener.OnRecallMessageListener listener) {
        sRecallListener = listener;
    }

    public static void registerMessageType(List<Class<? extends MessageContent>> types) {
        sMessageTypes.addAll(types);
    }

    public void setConversationStatusListener(IRongCoreListener.ConversationStatusListener listener) {
        conversationStatusListener = listener;
    }

    public void setReadReceiptV4Listener(IRongCoreListener.ReadReceiptV4Listener listener) {
        readReceiptV4Listener = listener;
    }

    public ConnectionStatus getCurrentConnectionStatus() {
        return sStatus;
    }

    /** The connected user, null before {@link #connect}. */
    public String getCurrentUserId() {
        return sCurrentUserId;
    }

    /** Local minus server clock: the local store is its own server. */
    public long getDeltaTime() {
        return 0;
    }

    /** Longest video to record or send, in seconds. */
    public int getVideoLimitTime() {
        return VIDEO_LIMIT_SECONDS;
    }

    // Sending.

    /**
     * Stores the message (a stored one keeps its id) as SENDING, then sends it: SENT with a UId,
     * or FAILED when not connected.
     */
    public void sendMessage(Message message, String pushContent, String pushData, SendMessageOption option,
                            final IRongCoreCallback.ISendMessageCallback callback) {
        // pushContent, pushData and option are ignored, so no remote push is ever produced. The
        // SDK uses them for the offline push notification.
        Message msg = LocalStore.attach(message, sCurrentUserId);
        final Message attached = LocalStore.copy(msg);
        MAIN.post(() -> callback.onAttached(attached));
        deliver(msg, callback);
    }

    /** Like sendMessage, after "uploading" the content's local file into the server folder. */
    public void sendMediaMessage(Message message, String pushContent, String pushData, SendMessageOption option,
                                 final IRongCoreCallback.ISendMediaMessageCallback callback) {
        final Message msg = LocalStore.attach(message, sCurrentUserId);
        final Message attached = LocalStore.copy(msg);
        MAIN.post(() -> {
            callback.onAttached(attached);
            MessageContent content = msg.getContent();
            if (sStatus != ConnectionStatus.CONNECTED
                    || !(content instanceof MediaMessageContent)
                    || ((MediaMessageContent) content).getLocalPath() == null) {
                deliver(msg, callback);
            } else {
                upload(msg, (MediaMessageContent) content, callback);
            }
        });
    }

    private static void upload(final Message msg, final MediaMessageContent content,
                               final IRongCoreCallback.ISendMediaMessageCallback callback) {
        Uri local = content.getLocalPath();
        String name = content.getName() != null ? content.getName() : local.getLastPathSegment();
        // The "upload" only copies the local file into a "server" folder under the app's files
        // directory. On completion the media url is set to that file's uri. The SDK uploads the
        // file to its file server and stores a remote address.
        final File dest = new File(new File(sContext.getFilesDir(), "server"), LocalStore.newUId() + "_" + name);
        start("up:" + msg.getMessageId(), local, dest, new TransferListener() {
            @Override
            public void onProgress(int progress) {
                callback.onProgress(LocalStore.copy(msg), progress);
            }

            @Override
            public void onDone() {
                content.setMediaUrl(Uri.fromFile(dest));
                deliver(msg, callback);
            }

            @Override
            public void onError() {
                msg.setSentStatus(Message.SentStatus.FAILED);
                LocalStore.saveSendResult(msg);
                callback.onError(LocalStore.copy(msg), CoreErrorCode.RC_MEDIA_EXCEPTION);
            }

            @Override
            public void onCanceled() {
                msg.setSentStatus(Message.SentStatus.CANCELED);
                LocalStore.saveSendResult(msg);
                callback.onCanceled(LocalStore.copy(msg));
            }
        });
    }

    private static void deliver(Message msg, final IRongCoreCallback.ISendMessageCallback callback) {
        if (sStatus != ConnectionStatus.CONNECTED) {
            msg.setSentStatus(Message.SentStatus.FAILED);
            LocalStore.saveSendResult(msg);
            final Message failed = LocalStore.copy(msg);
            MAIN.post(() -> callback.onError(failed, CoreErrorCode.RC_NET_UNAVAILABLE));
            return;
        }
        msg.setSentStatus(Message.SentStatus.SENT);
        msg.setUId(LocalStore.newUId());
        LocalStore.saveSendResult(msg);
        final Message sent = LocalStore.copy(msg);
        MAIN.post(() -> callback.onSuccess(sent));
    }

    /** Cancels a running upload; its send callback then gets onCanceled. */
    public void cancelSendMediaMessage(Message message, IRongCoreCallback.OperationCallback callback) {
        stop("up:" + message.getMessageId(), true, callback);
    }

    public void sendTypingStatus(Conversation.ConversationType type, String targetId, String typingContentType) {
        TypingMessageManager.getInstance().sendTypingStatus(type, targetId, typingContentType);
    }

    // Media downloads.

    /** Copies the media of a stored message from its media url into the media folder. */
    public void downloadMediaMessage(final Message message, final IRongCoreCallback.IDownloadMediaMessageCallback callback) {
        MAIN.post(() -> {
            final Message stored = LocalStore.get(message.getMessageId());
            if (stored == null) {
                callback.onError(message, CoreErrorCode.RC_MESSAGE_NOT_FOUND);
                return;
            }
            if (!(stored.getContent() instanceof MediaMessageContent)
                    || ((MediaMessageContent) stored.getContent()).getMediaUrl() == null) {
                callback.onError(stored, CoreErrorCode.PARAMETER_ERROR);
                return;
            }
            final MediaMessageContent content = (MediaMessageContent) stored.getContent();
            Uri remote = content.getMediaUrl();
            String name = content.getName() != null ? content.getName() : remote.getLastPathSegment();
            final File dest = new File(SavePathUtils.getSavePath(new File(sContext.getFilesDir(), "media")),
                    stored.getMessageId() + "_" + name);
            boolean started = start("down:" + stored.getMessageId(), remote, dest, new TransferListener() {
                @Override
                public void onProgress(int progress) {
                    callback.onProgress(LocalStore.copy(stored), progress);
                }

                @Override
                public void onDone() {
                    content.setLocalPath(Uri.fromFile(dest));
                    callback.onSuccess(LocalStore.copy(stored));
                }

                @Override
                public void onError() {
                    callback.onError(LocalStore.copy(stored), CoreErrorCode.RC_MEDIA_EXCEPTION);
                }

                @Override
                public void onCanceled() {
                    callback.onCanceled(LocalStore.copy(stored));
                }
            });
            if (!started) {
                callback.onError(stored, CoreErrorCode.PARAMETER_ERROR);
            }
        });
    }

    /** Copies the file at url (a file uri, content uri or path) to saveDir/fileName. */
    public void downloadMediaFile(final String uid, final String url, final String fileName, final String saveDir,
                                  final IRongCoreCallback.IDownloadMediaFileCallback callback) {
        MAIN.post(() -> {
            boolean started = start("file:" + uid, Uri.parse(url), new File(saveDir, fileName), new TransferListener() {
                @Override
                public void onProgress(int progress) {
                    callback.onProgress(progress);
                }

                @Override
                public void onDone() {
                    callback.onSuccess();
                }

                @Override
                public void onError() {
                    callback.onError(CoreErrorCode.RC_MEDIA_EXCEPTION);
                }

                @Override
                public void onCanceled() {
                    callback.onCanceled();
                }
            });
            if (!started) {
                callback.onError(CoreErrorCode.PARAMETER_ERROR);
            }
        });
    }

    /** Stops a running download of the message; its callback hears nothing more. */
    public void pauseDownloadMediaMessage(Message message, IRongCoreCallback.OperationCallback callback) {
        stop("down:" + message.getMessageId(), false, callback);
    }

    public void pauseDownloadMediaFile(String uid, IRongCoreCallback.OperationCallback callback) {
        stop("file:" + uid, false, callback);
    }

    /** Cancels the download of the message, if one is running (its callback gets onCanceled). */
    public void cancelDownloadMediaMessage(final Message message, final IRongCoreCallback.OperationCallback callback) {
        MAIN.post(() -> {
            Transfer transfer = sTransfers.get("down:" + message.getMessageId());
            if (transfer != null) {
                transfer.canceled = true;
            }
            callback.onSuccess();
        });
    }

    /** Cancels (or pauses) the running transfer with this key; an error if none is running. */
    private static void stop(final String key, final boolean cancel, final IRongCoreCallback.OperationCallback callback) {
        MAIN.post(() -> {
            Transfer transfer = sTransfers.get(key);
            if (transfer == null) {
                callback.onError(CoreErrorCode.RC_MESSAGE_NOT_FOUND);
                return;
            }
            if (cancel) {
                transfer.canceled = true;
            } else {
                transfer.paused = true;
            }
            callback.onSuccess();
        });
    }

    /** Starts copying src to dest on the main thread, unless a transfer with this key runs. */
    private static boolean start(String key, Uri src, File dest, TransferListener listener) {
        if (sTransfers.containsKey(key)) {
            return false;
        }
        Transfer transfer = new Transfer(key, src, dest, listener);
        sTransfers.put(key, transfer);
        MAIN.post(transfer);
        return true;
    }

    private interface TransferListener {
        void onProgress(int progress);

        void onDone();

        void onError();

        void onCanceled();
    }

    /** A file copy in chunks, one main-thread step each, reporting progress 0 to 100. */
    private static final class Transfer implements Runnable {
        private final String key;
        private final Uri src;
        private final File dest;
        private final TransferListener listener;
        private InputStream in;
        private OutputStream out;
        private long total;
        private long done;
        private int progress = -1;
        boolean canceled;
        boolean paused;

        Transfer(String key, Uri src, File dest, TransferListener listener) {
            this.key = key;
            this.src = src;
            this.dest = dest;
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                if (in == null) {
                    in = open(src);
                    total = in.available();
                    File folder = dest.getParentFile();
                    if (folder != null) {
                        folder.mkdirs();
                    }
                    out = new FileOutputStream(dest);
                }
                if (canceled || paused) {
                    end();
                    // A paused transfer also deletes its partial file, so downloading again starts
                    // from the beginning. The SDK's pause keeps the partial download so it can
                    // resume from there.
                    dest.delete();
                    if (canceled) {
                        listener.onCanceled();
                    }
                    return;
                }
                byte[] buffer = new byte[CHUNK_SIZE];
                int read = in.read(buffer);
                if (read == -1) {
                    end();
                    listener.onDone();
                    return;
                }
                out.write(buffer, 0, read);
                done += read;
                int percent = total > 0 ? (int) Math.min(100, done * 100 / total) : 0;
                if (percent != progress) {
                    progress = percent;
                    listener.onProgress(percent);
                }
                MAIN.post(this);
            } catch (IOException e) {
                end();
                dest.delete();
                listener.onError();
            }
        }

        private void end() {
            sTransfers.remove(key);
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
                // Nothing more to read or write.
            }
        }
    }

    /**
     * Only content uris and local paths are read. An http or https url is opened as a local path,
     * so a download from a web address normally ends in RC_MEDIA_EXCEPTION. The SDK fetches such
     * urls over the network.
     */
    private static InputStream open(Uri uri) throws IOException {
        if ("content".equals(uri.getScheme())) {
            InputStream in = sContext.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new FileNotFoundException(uri.toString());
            }
            return in;
        }
        if (uri.getPath() == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return new FileInputStream(uri.getPath());
    }

    // Stored messages.

    /** The local store is the server: nothing to delete remotely. */
    public void deleteRemoteMessages(Conversation.ConversationType type, String targetId, Message[] messages,
                                     IRongCoreCallback.OperationCallback callback) {
        success(callback);
    }

    public void deleteMessages(int[] messageIds, IRongCoreCallback.ResultCallback<Boolean> callback) {
        LocalStore.delete(messageIds);
        success(callback, true);
    }

    /** Turns my stored message into a RecallNotificationMessage. */
    public void recallMessage(Message message, String pushContent,
                              IRongCoreCallback.ResultCallback<RecallNotificationMessage> callback) {
        // pushContent is ignored and nothing is sent to the other side: only the stored message
        // changes. The SDK also delivers the recall to the conversation's other members.
        RecallNotificationMessage notification = LocalStore.recall(message.getMessageId(), sCurrentUserId);
        if (notification == null) {
            error(callback, CoreErrorCode.RC_MESSAGE_NOT_FOUND);
        } else {
            success(callback, notification);
        }
    }

    /** Deletes the messages sent at or before recordTime (0 = all). */
    public void cleanHistoryMessages(Conversation.ConversationType type, String targetId, long recordTime,
                                     boolean cleanRemote, IRongCoreCallback.OperationCallback callback) {
        // cleanRemote is ignored and only the local store is cleared. The SDK with cleanRemote
        // true also deletes the history on the server.
        LocalStore.clear(LocalStore.key(type, targetId, ""), recordTime);
        success(callback);
    }

    /** Stores message.getSentStatus() for its id; false if it is not stored. */
    public void setMessageSentStatus(Message message, IRongCoreCallback.ResultCallback<Boolean> callback) {
        success(callback, LocalStore.setSentStatus(message.getMessageId(), message.getSentStatus()));
    }

    /** Stores the read state; the callback may be null. */
    public void setMessageReceivedStatus(int messageId, Message.ReceivedStatus status,
                                         IRongCoreCallback.ResultCallback<Boolean> callback) {
        boolean stored = LocalStore.setReceivedStatus(messageId, status);
        if (callback != null) {
            success(callback, stored);
        }
    }

    /** The oldest unread received message, null if none. */
    public void getTheFirstUnreadMessage(Conversation.ConversationType type, String targetId,
                                         IRongCoreCallback.ResultCallback<Message> callback) {
        success(callback, LocalStore.firstUnread(LocalStore.key(type, targetId, "")));
    }

    /** Unread received messages mentioning the current user, oldest first. */
    public void getUnreadMentionedMessages(Conversation.ConversationType type, String targetId,
                                           IRongCoreCallback.ResultCallback<List<Message>> callback) {
        success(callback, LocalStore.unreadMentions(LocalStore.key(type, targetId, ""), sCurrentUserId));
    }

    /** The newest count messages, newest first. */
    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
                                  IRongCoreCallback.ResultCallback<List<Message>> callback) {
        success(callback, LocalStore.latest(LocalStore.key(type, targetId, ""), count));
    }

    /** One page of history (see HistoryMessageOption). */
    public void getMessages(Conversation.ConversationType type, String targetId, HistoryMessageOption option,
                            final IRongCoreCallback.IGetMessageCallback callback) {
        final List<Message> page = LocalStore.history(LocalStore.key(type, targetId, ""), option);
        if (page.size() > option.getCount()) {
            page.remove(page.size() - 1);
        }
        MAIN.post(() -> callback.onComplete(page, null));
    }

    // Conversations.

    /** Takes the conversation off the list; its messages stay. */
    public void removeConversation(Conversation.ConversationType type, String targetId,
                                   IRongCoreCallback.ResultCallback<Boolean> callback) {
        LocalStore.remove(LocalStore.key(type, targetId, ""));
        success(callback, true);
    }

    /** The listed conversation, null if it is not in the list. */
    public void getConversation(Conversation.ConversationType type, String targetId,
                                IRongCoreCallback.ResultCallback<Conversation> callback) {
        success(callback, LocalStore.getConversation(LocalStore.key(type, targetId, "")));
    }

    /**
     * The newest count listed conversations of these types whose newest message was sent before
     * timestamp (0 = from the newest), pinned ones first.
     */
    public void getConversationListByPage(IRongCoreCallback.ResultCallback<List<Conversation>> callback,
                                          long timestamp, int count, Conversation.ConversationType... types) {
        success(callback, LocalStore.conversationPage(timestamp, count, types));
    }

    /** The local store keeps no conversation tags. */
    public void getTags(IRongCoreCallback.ResultCallback<List<TagInfo>> callback) {
        success(callback, new ArrayList<TagInfo>());
    }

    // For ChannelClient and LocalServer.

    static <T> void success(final IRongCoreCallback.ResultCallback<T> callback, final T result) {
        MAIN.post(() -> callback.onCallback(result));
    }

    static void success(final IRongCoreCallback.OperationCallback callback) {
        MAIN.post(callback::onSuccess);
    }

    static void error(final IRongCoreCallback.ResultCallback<?> callback, final CoreErrorCode code) {
        MAIN.post(() -> callback.onError(code));
    }

    /** Hands a stored incoming message to the module, then (unless it consumed it) to the listeners. */
    static void dispatchReceived(final Message message) {
        MAIN.post(() -> {
            if (sModule != null && sModule.onReceiveMessage(LocalStore.copy(message), 0, true, 0)) {
                return;
            }
            for (OnReceiveMessageWrapperListener listener : sReceiveListeners) {
                // Every message gets the same fixed ReceivedProfile, as if it arrived alone and
                // online. The SDK fills in how many messages are left and whether they came
                // offline.
                listener.onReceivedMessage(LocalStore.copy(message), new ReceivedProfile(0, false, false));
            }
        });
    }

    static void dispatchRecalled(final Message message) {
        MAIN.post(() -> {
            IRongCoreListener.OnRecallMessageListener listener = sRecallListener;
            if (listener != null) {
                listener.onMessageRecalled(message, (RecallNotificationMessage) message.getContent());
            }
        });
    }
}
