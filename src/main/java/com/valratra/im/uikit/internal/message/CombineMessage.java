/*
 * Three plain fields, set once by obtain and read back by the getters; the merged file travels as
 * the media inherited from MediaMessageContent.
 */
package com.valratra.im.uikit.internal.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.Conversation;
import io.rong.message.MediaMessageContent;

import java.util.List;

/**
 * The first (V1) form of several messages forwarded as one: the type of the source conversation,
 * the names of its members, one summary line per shown message, and the merged messages as a file
 * (the media of this content).
 */
@MessageTag(value = "RC:CombineMsg", flag = 3)
public class CombineMessage extends MediaMessageContent {
    private Conversation.ConversationType conversationType;
    private List<String> nameList;
    private List<String> summaryList;

    /**
     * Stores the arguments as given, nulls included, without copying, so later changes to the
     * lists show through the getters.
     */
    public static CombineMessage obtain(Conversation.ConversationType conversationType, List<String> nameList, List<String> summaryList) {
        CombineMessage message = new CombineMessage();
        message.conversationType = conversationType;
        message.nameList = nameList;
        message.summaryList = summaryList;
        return message;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public List<String> getNameList() {
        return nameList;
    }

    public List<String> getSummaryList() {
        return summaryList;
    }
}
