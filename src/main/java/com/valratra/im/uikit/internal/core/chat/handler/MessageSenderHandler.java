/*
 * Turns input from the chat UI into outgoing messages: text, reference, file, sticker and combined
 * messages are wrapped in a platform Message for the conversation and handed to
 * MessageEventDispatcher, while picked media goes to MessageMultimediaFilesHandler. Every entry
 * point first checks isAlive and drops the request when it is false.
 */
package com.valratra.im.uikit.internal.core.chat.handler;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.chat.sticker.Sticker;
import com.valratra.im.uikit.chat.sticker.StickerMessage;
import com.valratra.im.uikit.interfaces.MessageSender;
import com.valratra.im.uikit.internal.core.context.ContextHolder;
import com.valratra.im.uikit.internal.core.dispatcher.MessageEventDispatcher;
import com.valratra.im.uikit.internal.picture.entity.LocalMedia;
import com.valratra.im.uikit.internal.utils.MessageUtil;

import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.message.CombineV2Message;
import io.rong.message.FileMessage;
import io.rong.message.ReferenceMessage;
import io.rong.message.TextMessage;

import java.util.List;

public class MessageSenderHandler extends BaseHandler implements MessageSender {

    /**
     * Conversation every message is addressed to, except combined messages, which carry their own
     * target.
     */
    private final ConversationIdentifier mIdentifier;
    private final MessageMultimediaFilesHandler mMultimediaFilesHandler;

    public MessageSenderHandler(@NonNull ConversationIdentifier identifier) {
        mIdentifier = identifier;
        // Media handler bound to the same conversation; all picked media goes through it.
        mMultimediaFilesHandler = new MessageMultimediaFilesHandler(identifier);
    }

    @Override
    public void onSendTextMessage(@NonNull TextMessage textMessage) {
        if (!isAlive()) return;
        Message message = Message.obtain(mIdentifier, textMessage);
        MessageEventDispatcher.getInstance().sendMessage(message, null);
    }

    @Override
    public void onSendMediaMessage(@NonNull List<LocalMedia> localMediaList) {
        if (!isAlive()) return;
        mMultimediaFilesHandler.processMediaData(localMediaList);
    }

    @Override
    public void onSendReferenceMessage(@NonNull UiMessage uiMessage, @NonNull TextMessage textMessage) {
        if (!isAlive()) return;
        Message message = Message.obtain(mIdentifier, textMessage);
        // The quoted message is captured by sender id, content and UID.
        ReferenceMessage referenceMessage = ReferenceMessage.obtainMessage(uiMessage.getMessage().getSenderUserId(), uiMessage.getMessage().getContent(), uiMessage.getUid());
        // The cast holds because the content was set from textMessage just above.
        String content = ((TextMessage) message.getContent()).getContent();
        // Typed text and mention info are copied onto the reference before it replaces the text
        // content, so the mentions are kept.
        MentionedInfo mentionedInfo = message.getContent().getMentionedInfo();
        referenceMessage.buildSendText(content);
        referenceMessage.setMentionedInfo(mentionedInfo);
        message.setContent(referenceMessage);
        MessageEventDispatcher.getInstance().sendMessage(message, null);
    }

    @Override
    public void onSendFileMessage(@NonNull Uri uri) {
        if (!isAlive()) return;
        FileMessage fileMessage = FileMessage.obtain(ContextHolder.getContext(), uri);
        Message message = Message.obtain(mIdentifier, fileMessage);
        // Files take the media send path, unlike text and stickers.
        MessageEventDispatcher.getInstance().sendMediaMessage(message, null);
    }

    @Override
    public void onSendStickerMessage(@NonNull Sticker sticker) {
        if (!isAlive()) return;
        StickerMessage stickerMessage = StickerMessage.obtain(sticker);
        Message message = Message.obtain(mIdentifier, stickerMessage);
        MessageEventDispatcher.getInstance().sendMessage(message, null);
    }

    /**
     * 发送合并消息
     *
     * @param conversationIdentifier 目标会话
     * @param messages               要合并的消息
     */
    @Override
    public void onSendCombineMessage(@NonNull ConversationIdentifier conversationIdentifier, @NonNull List<Message> messages) {
        if (!isAlive()) return;
        if (conversationIdentifier == null) return;
        // Built for the given conversation, which may differ from the sender's own.
        CombineV2Message combineV2Message = MessageUtil.convertMessage2CombineV2Message(conversationIdentifier, messages);
        Message message = Message.obtain(conversationIdentifier, combineV2Message);
        // Without a JSON message key the combined message is sent as an ordinary message.
        if (TextUtils.isEmpty(combineV2Message.getJsonMsgKey())) {
            MessageEventDispatcher.getInstance().sendMessage(message, null);
        } else {
            // 带有 JSON 消息 key 时按媒体消息发送
            MessageEventDispatcher.getInstance().sendMediaMessage(message, null);
        }
    }
}
