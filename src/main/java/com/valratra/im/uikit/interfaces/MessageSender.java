/*
 * Callbacks for sending each kind of outgoing content: text, images and videos sent together,
 * quoted replies, files by Uri, stickers, and combined messages addressed to a conversation
 * identifier. The implementer builds and dispatches the actual messages.
 */
package com.valratra.im.uikit.interfaces;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.chat.sticker.Sticker;
import com.valratra.im.uikit.internal.picture.entity.LocalMedia;

import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.List;

public interface MessageSender {
    /**
     * 发送消息
     *
     * @param message 消息体
     */
    void onSendTextMessage(@NonNull TextMessage message);

    /**
     * 发送消息 图片、视频 合并发送
     *
     * @param localMedias
     */
    void onSendMediaMessage(@NonNull List<LocalMedia> localMedias);

    /**
     * 发送消息引用
     *
     * @param quoteMessage
     * @param textMessage
     */
    void onSendReferenceMessage(@NonNull UiMessage quoteMessage, @NonNull TextMessage textMessage);

    /**
     * 发送文件消息
     *
     * @param fileUri
     */
    void onSendFileMessage(@NonNull Uri fileUri);


    /**
     * 发送表情贴纸消息
     */
    void onSendStickerMessage(@NonNull Sticker sticker);

    /**
     * 发送合并消息
     */
    void onSendCombineMessage(ConversationIdentifier identifier, @NonNull List<Message> messageList);


}
