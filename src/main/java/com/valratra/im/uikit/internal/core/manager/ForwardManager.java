/*
 * A stateless check run before forwarding. It decides from a message's send status, its
 * burn-after-reading flag and its content class.
 */
package com.valratra.im.uikit.internal.core.manager;

import com.valratra.im.uikit.chat.sticker.StickerMessage;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CombineV2Message;
import io.rong.message.FileMessage;
import io.rong.message.GIFMessage;
import io.rong.message.HQVoiceMessage;
import io.rong.message.ImageMessage;
import io.rong.message.ReferenceMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;

/**
 * Decides which messages may be forwarded.
 */
public class ForwardManager {

    private ForwardManager() {}

    /**
     * A message can be forwarded when it has been delivered, is not a burn-after-reading message
     * and its content is one of the forwardable types. A combined forward also leaves out voice
     * messages, which the combined record cannot play.
     *
     * @param isCombine true for "combine and forward", false for forwarding one by one
     */
    public static boolean allowForward(Message message, boolean isCombine) {
        // A null message or null content is never forwardable.
        if (message == null || message.getContent() == null) {
            return false;
        }
        Message.SentStatus status = message.getSentStatus();
        // Only these three states are refused; any other status, including null, passes on to the
        // content checks.
        if (status == Message.SentStatus.SENDING
                || status == Message.SentStatus.FAILED
                || status == Message.SentStatus.CANCELED) {
            return false;
        }
        MessageContent content = message.getContent();
        // Checked before the type test, so even a text message marked burn-after-reading is
        // refused.
        if (content.isDestruct()) {
            return false;
        }
        // HQ voice can only be forwarded one by one: allowForward(voice, true) is false,
        // allowForward(voice, false) is true.
        if (content instanceof HQVoiceMessage) {
            return !isCombine;
        }
        // A content class not listed here is refused in both modes.
        return content instanceof TextMessage
                || content instanceof ImageMessage
                || content instanceof GIFMessage
                || content instanceof SightMessage
                || content instanceof FileMessage
                || content instanceof ReferenceMessage
                || content instanceof CombineV2Message
                || content instanceof StickerMessage;
    }
}
