/*
 * Turns picked media into outgoing image, GIF and sight messages and uploads them one at a time
 * for each kind. processMediaData routes each item by MIME prefix, turns its path into a URI and
 * sends a typing status for that kind. Each send first inserts a local message marked SENDING
 * through MessageEventDispatcher. Only after that insert succeeds is the stored message handed to
 * a lazily created UploadController, one for images and GIFs and one for sight messages. Each
 * controller keeps a queue locked on its own list and starts the next upload when the previous one
 * succeeds, fails or is cancelled.
 */
package com.valratra.im.uikit.internal.core.chat.handler;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.valratra.im.uikit.internal.core.context.ContextHolder;
import com.valratra.im.uikit.internal.core.dispatcher.MessageEventDispatcher;
import com.valratra.im.uikit.internal.log.RLog;
import com.valratra.im.uikit.internal.picture.config.PictureMimeType;
import com.valratra.im.uikit.internal.picture.entity.LocalMedia;
import com.valratra.im.uikit.internal.utils.ExecutorHelper;

import io.rong.common.FileUtils;
import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.GIFMessage;
import io.rong.message.ImageMessage;
import io.rong.message.SightMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MessageMultimediaFilesHandler {
    private static final String TAG = "MultimediaFilesHandler";

    private static final String PREFIX_IMAGE = "image";
    private static final String PREFIX_VIDEO = "video";
    private static final String PREFIX_FILE = "file://";
    private static final String PREFIX_CONTENT = "content://";

    /**
     * These message type names are sent as typing status and also tell the two upload controllers
     * apart.
     */
    private static final String TYPING_IMAGE_TYPE = "RC:ImgMsg";
    private static final String TYPING_SIGHT_TYPE = "RC:SightMsg";

    /**
     * Each controller is created on the first successful insert of its kind and reused afterwards,
     * so all images share one queue and all sight messages share another.
     */
    private UploadController mImageUploadController;
    private UploadController mSightUploadController;
    private final ConversationIdentifier mIdentifier;

    public MessageMultimediaFilesHandler(ConversationIdentifier identifier) {
        mIdentifier = identifier;
    }

    /**
     * The original-size flag comes from the first item and applies to every image in the batch, so
     * the list must not be empty. An item whose MIME type matches neither prefix is skipped.
     */
    public void processMediaData(List<LocalMedia> medias) {
        boolean sendOrigin = medias.get(0).isOriginal();
        for (LocalMedia media : medias) {
            String mimeType = media.getMimeType();
            if (mimeType.startsWith(PREFIX_IMAGE)) {
                sendImageMessage(media, sendOrigin);
                MessageEventDispatcher.getInstance().sendTypingStatus(mIdentifier, TYPING_IMAGE_TYPE);
            }
            if (mimeType.startsWith(PREFIX_VIDEO)) {
                Uri uri = Uri.parse(media.getPath());
                if (TextUtils.isEmpty(uri.getScheme())) {
                    uri = Uri.parse(PREFIX_FILE + media.getPath());
                }
                sendSightMessage(uri, media.getDuration());
                MessageEventDispatcher.getInstance()
                        .sendTypingStatus(mIdentifier, TYPING_SIGHT_TYPE);
            }
        }
    }

    private void sendImageMessage(final LocalMedia media, boolean isFull) {
        if (media.getPath() == null) {
            return;
        }
        String mimeType = media.getMimeType();
        String path = media.getPath();
        if (!path.startsWith(PREFIX_CONTENT) && !path.startsWith(PREFIX_FILE)) {
            path = PREFIX_FILE + path;
        }
        Uri uri = Uri.parse(path);
        MessageContent content;
        if (PictureMimeType.isGif(mimeType)) {
            content = GIFMessage.obtain(uri);
        } else {
            content = ImageMessage.obtain(uri, isFull);
        }
        // The upload is queued only from the insert's onSuccess callback; when the insert fails,
        // nothing is queued.
        MessageEventDispatcher.getInstance()
                .insertOutgoingMessage(
                        mIdentifier,
                        Message.SentStatus.SENDING,
                        content,
                        System.currentTimeMillis(),
                        new IRongCoreCallback.ResultCallback<Message>() {
                            @Override
                            public void onSuccess(Message message) {
                                if (mImageUploadController == null) {
                                    mImageUploadController =
                                            new UploadController(TYPING_IMAGE_TYPE);
                                }
                                mImageUploadController.execute(message);
                            }

                            @Override
                            public void onError(IRongCoreEnum.CoreErrorCode errorCode) {
                            }
                        });
    }

    /**
     * Returns without sending when the URI is empty or no file exists behind it, so such a video
     * never reaches the insert.
     */
    private void sendSightMessage(Uri uri, long duration) {
        if (TextUtils.isEmpty(uri.toString())) {
            return;
        }
        Context context = ContextHolder.getContext();
        if (!FileUtils.isFileExistsWithUri(context, uri)) {
            return;
        }
        // The int cast binds before the division, so milliseconds become whole seconds by
        // truncation; for example, 15,900 becomes 15.
        SightMessage message = SightMessage.obtain(context, uri, (int) duration / 1000);
        MessageEventDispatcher.getInstance()
                .insertOutgoingMessage(
                        mIdentifier,
                        Message.SentStatus.SENDING,
                        message,
                        System.currentTimeMillis(),
                        new IRongCoreCallback.ResultCallback<Message>() {
                            @Override
                            public void onSuccess(Message message) {
                                if (mSightUploadController == null) {
                                    mSightUploadController = new UploadController(TYPING_SIGHT_TYPE);
                                }
                                mSightUploadController.execute(message);
                            }

                            @Override
                            public void onError(IRongCoreEnum.CoreErrorCode errorCode) {
                            }
                        });
    }

    /**
     * 媒体消息发送控制器，按顺序逐条发送
     */
    private static class UploadController implements Runnable {
        /**
         * pendingMessages is both the queue and the lock for every change to it and to
         * executingMessage. executingMessage is null while the controller is idle.
         */
        final List<Message> pendingMessages = new ArrayList<>();
        Message executingMessage;

        private final String mSendType;

        /**
         * 消息发送类型
         *
         * @param sendType {@link #TYPING_IMAGE_TYPE}/{@link #TYPING_SIGHT_TYPE}
         */
        public UploadController(String sendType) {
            this.mSendType = sendType;
        }

        /**
         * 发送回调，用于处理对应的页面消息变化
         */
        final IRongCoreCallback.ISendMediaMessageCallback callback =
                new IRongCoreCallback.ISendMediaMessageCallback() {
                    @Override
                    public void onAttached(Message message) {
                        // Only the sight controller acts on attach. It marks the running message
                        // SENDING, pushes that status and a refresh to the page, and logs the
                        // start of video compression.
                        if (TYPING_SIGHT_TYPE.equals(mSendType)) {
                            executingMessage.setSentStatus(Message.SentStatus.SENDING);
                            MessageEventDispatcher.getInstance()
                                    .setMessageSentStatus(executingMessage);
                            MessageEventDispatcher.getInstance().refreshMessage(executingMessage);
                            RLog.d(TAG, "Compressing video file starts.");
                        }
                    }

                    @Override
                    public void onProgress(Message message, int progress) {

                    }

                    @Override
                    public void onSuccess(Message message) {
                        // Success, error and cancel all advance the queue, so one failed or
                        // cancelled upload does not block the ones after it.
                        polling();
                    }

                    @Override
                    public void onError(Message message, IRongCoreEnum.CoreErrorCode errorCode) {
                        polling();
                    }

                    @Override
                    public void onCanceled(Message message) {
                        polling();
                    }
                };

        /**
         * 发送当前消息
         */
        @Override
        public void run() {
            // Runs on the upload executor and sends whatever executingMessage holds. The callback
            // moves the queue on when that send ends.
            MessageEventDispatcher.getInstance().sendMediaMessage(executingMessage, callback);
        }

        /**
         * 加入发送队列，空闲时立即开始发送
         */
        public void execute(Message message) {
            // Appends to the queue and, only when nothing is running, takes the head off and
            // schedules it. As a result, three calls in a row start the first message and leave
            // two waiting, sent later in call order.
            synchronized (pendingMessages) {
                pendingMessages.add(message);
                if (executingMessage == null) {
                    executingMessage = pendingMessages.remove(0);
                    ExecutorHelper.getInstance().uploadExecutor().execute(this);
                }
            }
        }

        /**
         * 取消该会话中待发送的消息
         */
        public void cancel(Conversation.ConversationType conversationType, String targetId) {
            // Drops every queued message of the given conversation. The running message is no
            // longer in the queue, so it is not touched. If the queue ends up empty,
            // executingMessage is cleared, which lets the next execute start at once.
            synchronized (pendingMessages) {
                Iterator<Message> it = pendingMessages.iterator();
                while (it.hasNext()) {
                    Message msg = it.next();
                    if (msg.getConversationType().equals(conversationType)
                            && msg.getTargetId().equals(targetId)) {
                        it.remove();
                    }
                }
                if (pendingMessages.size() == 0) {
                    executingMessage = null;
                }
            }
        }

        /**
         * 取消该会话中指定的待发送消息
         *
         * @param messageId        消息ID
         */
        public void cancel(
                Conversation.ConversationType conversationType, String targetId, int messageId) {
            // Removes only the first queued message that matches the conversation and id. It
            // breaks right away so the loop never reads past the shortened list.
            synchronized (pendingMessages) {
                int count = pendingMessages.size();
                for (int i = 0; i < count; i++) {
                    Message msg = pendingMessages.get(i);
                    if (msg.getConversationType().equals(conversationType)
                            && msg.getTargetId().equals(targetId)
                            && msg.getMessageId() == messageId) {
                        pendingMessages.remove(msg);
                        break;
                    }
                }
                if (pendingMessages.size() == 0) {
                    executingMessage = null;
                }
            }
        }

        /**
         * 取出下一条待发送消息
         */
        private void polling() {
            // Called whenever a send ends. It takes the next queued message off and schedules it,
            // or marks the controller idle when the queue is empty.
            synchronized (pendingMessages) {
                RLog.d("UploadController", "polling " + pendingMessages.size());
                if (pendingMessages.size() > 0) {
                    executingMessage = pendingMessages.remove(0);
                    ExecutorHelper.getInstance().uploadExecutor().execute(this);
                } else {
                    executingMessage = null;
                }
            }
        }
    }
}
