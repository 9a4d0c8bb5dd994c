/* Stand-in for the IM SDK's merged-forward content (local replacement, see README). */
package io.rong.message;

import java.util.List;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * Several messages forwarded as one. When the messages are also kept in an uploaded file, its
 * key is {@link #getJsonMsgKey()} and the message is sent as media.
 */
@MessageTag(value = "RC:CombineV2Msg", flag = 3)
public class CombineV2Message extends MediaMessageContent {

    private final Conversation.ConversationType conversationType;
    private final List<String> nameList;
    private final List<String> summaryList;
    private final List<Message> msgList;
    private String jsonMsgKey;

    private CombineV2Message(Conversation.ConversationType conversationType, List<String> nameList,
                             List<String> summaryList, List<Message> msgList) {
        this.conversationType = conversationType;
        this.nameList = nameList;
        this.summaryList = summaryList;
        this.msgList = msgList;
    }

    /**
     * @param conversationType type of the source conversation
     * @param nameList         names of the senders (or of the two sides of a private chat)
     * @param summaryList      one summary line per shown message
     * @param msgList          the forwarded messages
     */
    public static CombineV2Message obtain(Conversation.ConversationType conversationType, List<String> nameList,
                                          List<String> summaryList, List<Message> msgList) {
        return new CombineV2Message(conversationType, nameList, summaryList, msgList);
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

    public List<Message> getMsgList() {
        return msgList;
    }

    /** Key of the file holding the messages, null/empty when they are carried inline. */
    public String getJsonMsgKey() {
        return jsonMsgKey;
    }

    public void setJsonMsgKey(String jsonMsgKey) {
        this.jsonMsgKey = jsonMsgKey;
    }
}
