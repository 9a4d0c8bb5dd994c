/*
 * Helpers behind message actions in the chat UI. Recall eligibility combines sender direction,
 * send status and an age window, measured against the server clock from RongCoreClient with the
 * interval from ChatConfig. A list qualifies only if every message in it does. isSendMediaMessage
 * chooses between media and plain sending. convertMessage2CombineV2Message builds merged-forward
 * content from sender display names and per-message summaries.
 */
package com.valratra.im.uikit.internal.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.config.ConfigCenter;
import com.valratra.im.uikit.internal.core.context.ContextHolder;
import com.valratra.im.uikit.internal.userinfo.RongUserInfoManager;

import io.rong.imlib.RongCoreClient;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CombineV2Message;
import io.rong.message.MediaMessageContent;
import io.rong.message.RecallNotificationMessage;

import java.util.ArrayList;
import java.util.List;

/** Message helpers: the recall window, media sends and merged forwards. */
public class MessageUtil {

    /** Summary lines a merged-forward message carries. */
    private static final int COMBINE_SUMMARY_COUNT = 4;

    private MessageUtil() {
    }

    /**
     * Unwraps each UiMessage to its Message in the same order; an empty list gives an empty list.
     */
    @NonNull
    public static List<Message> obtainMessageFromUiMessage(@NonNull List<UiMessage> uiMessages) {
        List<Message> messages = new ArrayList<>();
        for (UiMessage uiMessage : uiMessages) {
            messages.add(uiMessage.getMessage());
        }
        return messages;
    }

    /** True when the list is not empty and every message in it can be recalled. */
    public static boolean canRecall(@NonNull List<Message> messages) {
        // Without this check an empty list would return the loop's vacuous true.
        if (messages.isEmpty()) {
            return false;
        }
        for (Message message : messages) {
            // Stops at the first message that cannot be recalled.
            if (!canRecall(message)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A message can be recalled when this user sent it, it reached the server (SENT or READ), it
     * is not a recall notice already, and no more than ChatConfig's delete-on-all-devices interval
     * (seconds) has passed since it was sent, by the server clock.
     */
    public static boolean canRecall(@NonNull Message message) {
        if (message.getMessageDirection() != Message.MessageDirection.SEND
                || message.getContent() instanceof RecallNotificationMessage) {
            return false;
        }
        if (message.getSentStatus() != Message.SentStatus.SENT
                && message.getSentStatus() != Message.SentStatus.READ) {
            return false;
        }
        // getDeltaTime is subtracted to move the local clock to server time. For example, local
        // 1,000,000 ms with a delta of 2,000 gives 998,000.
        long serverNow = System.currentTimeMillis() - RongCoreClient.getInstance().getDeltaTime();
        // The interval is in seconds and multiplied by 1000L, so the window is a long. For
        // example, 120 s gives 120,000 ms.
        long window = ConfigCenter.getChatConfig().getMessageDeleteOnAllDevicesInterval() * 1000L;
        // The test is inclusive. With a 120 s interval, a message sent exactly 120,000 ms before
        // serverNow can still be recalled. A sent time ahead of serverNow gives a negative age,
        // which also passes.
        return serverNow - message.getSentTime() <= window;
    }

    /**
     * Whether the message goes out through sendMediaMessage: media contents, except a merged
     * forward without an uploaded JSON key, which is sent as a plain message.
     */
    public static boolean isSendMediaMessage(@NonNull Message message) {
        // Checked before the general media test, so for a merged forward the JSON key decides, not
        // the content type.
        if (message.getContent() instanceof CombineV2Message) {
            // A null or empty key makes this a plain send.
            return !TextUtils.isEmpty(((CombineV2Message) message.getContent()).getJsonMsgKey());
        }
        return message.getContent() instanceof MediaMessageContent;
    }

    /**
     * Builds the merged-forward content of the messages: the distinct sender names, and a
     * "name: summary" line for each of the first messages.
     */
    @NonNull
    public static CombineV2Message convertMessage2CombineV2Message(
            @NonNull ConversationIdentifier conversationIdentifier, @NonNull List<Message> messages) {
        // getMessageSummary needs a Context to build each summary text.
        Context context = ContextHolder.getContext();
        List<String> nameList = new ArrayList<>();
        List<String> summaryList = new ArrayList<>();
        for (Message message : messages) {
            String name = getSenderName(message.getSenderUserId());
            // Keeps senders in first-seen order without duplicates; for example, messages from A,
            // B, A give names [A, B].
            if (!nameList.contains(name)) {
                nameList.add(name);
            }
            // Only the first four messages get summary lines. Six messages give four lines, yet
            // all six are passed to obtain.
            if (summaryList.size() < COMBINE_SUMMARY_COUNT) {
                summaryList.add(name + ": "
                        + ConfigCenter.getChatConfig().getMessageSummary(context, message.getContent()));
            }
        }
        // Only the conversation type is taken from the identifier.
        return CombineV2Message.obtain(conversationIdentifier.getType(), nameList, summaryList, messages);
    }

    private static String getSenderName(String userId) {
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(userId);
        // A user with no info from RongUserInfoManager is shown by the raw user id.
        return userInfo == null ? userId : RongUserInfoManager.getInstance().getUserDisplayName(userInfo);
    }
}
