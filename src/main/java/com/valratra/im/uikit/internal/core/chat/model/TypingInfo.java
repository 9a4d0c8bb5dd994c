/*
 * Plain data describing who is typing in a conversation, identified by target id and conversation
 * type; each entry holds a user id, a send time and whether the input is voice or text.
 */
package com.valratra.im.uikit.internal.core.chat.model;

import io.rong.imlib.model.Conversation;

import java.util.List;

public class TypingInfo {

    public String targetId;
    public Conversation.ConversationType conversationType;
    public List<TypingUserInfo> typingList;

    public static class TypingUserInfo {

        public enum Type {
            voice,
            text
        }

        public String userId;
        public long sendTime;
        public Type type;
    }
}
