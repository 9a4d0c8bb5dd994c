/*
 * Carries what is needed to find a message inside a conversation: the ConversationIdentifier, a
 * sent time, a direction flag and a first-unread mode flag. Instances come from the obtain
 * factories or the constructors and can be passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must keep the same field order for the round trip to
 * work.
 */
package com.valratra.im.uikit.internal.core.chatlist.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import io.rong.imlib.model.ConversationIdentifier;

public class MessageIdentifier implements Parcelable {

    private ConversationIdentifier conversation;
    /**
     * 定位消息的发送时间
     */
    private long sentTime = -1;
    /**
     * Direction flag, stored as given; the two-argument obtain always sets it to true.
     */
    private boolean isForward;
    /**
     * 是否定位到第一条未读消息
     */
    private boolean isFirstUnReadMessageMode;

    /**
     * Shorthand that fixes isForward to true and isFirstUnReadMessageMode to false.
     */
    public static MessageIdentifier obtain(@NonNull ConversationIdentifier identifier, long sentTime) {
        return new MessageIdentifier(identifier, sentTime, true, false);
    }

    public static MessageIdentifier obtain(@NonNull ConversationIdentifier identifier, long sentTime, boolean isForward) {
        return new MessageIdentifier(identifier, sentTime, isForward, false);
    }

    public static MessageIdentifier obtain(@NonNull ConversationIdentifier identifier, long sentTime, boolean isForward, boolean isFirstUnReadMessageMode) {
        return new MessageIdentifier(identifier, sentTime, isForward, isFirstUnReadMessageMode);
    }

    /**
     * Leaves conversation null and sentTime at -1 until the setters are called.
     */
    public MessageIdentifier() {
    }

    public MessageIdentifier(@NonNull ConversationIdentifier identifier, long sentTime, boolean isForward, boolean isFirstUnReadMessageMode) {
        this.conversation = identifier;
        this.isForward = isForward;
        this.sentTime = sentTime;
        this.isFirstUnReadMessageMode = isFirstUnReadMessageMode;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: conversation, isForward,
     * sentTime, then isFirstUnReadMessageMode. Swapping two reads would assign the bytes to the
     * wrong fields.
     */
    protected MessageIdentifier(Parcel in) {
        this.conversation = in.readParcelable(ConversationIdentifier.class.getClassLoader());
        this.isForward = in.readByte() != 0;
        this.sentTime = in.readLong();
        this.isFirstUnReadMessageMode = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.conversation, flags);
        // Each boolean is written as one byte, 1 or 0, and read back as true for any non-zero
        // byte.
        dest.writeByte((byte) (isForward ? 1 : 0));
        dest.writeLong(this.sentTime);
        dest.writeByte((byte) (isFirstUnReadMessageMode ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this creator so the framework can rebuild instances, and arrays of them,
     * from a Parcel.
     */
    public static final Parcelable.Creator<MessageIdentifier> CREATOR = new Parcelable.Creator<MessageIdentifier>() {
        @Override
        public MessageIdentifier createFromParcel(Parcel in) {
            return new MessageIdentifier(in);
        }

        @Override
        public MessageIdentifier[] newArray(int size) {
            return new MessageIdentifier[size];
        }
    };

    @NonNull
    public ConversationIdentifier getConversation() {
        return conversation;
    }

    public void setConversation(ConversationIdentifier conversation) {
        this.conversation = conversation;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public long getSentTime() {
        return sentTime;
    }

    public boolean isForward() {
        return isForward;
    }

    public boolean isFirstUnReadMessageMode() {
        return isFirstUnReadMessageMode;
    }

    @Override
    public String toString() {
        return "MessageIdentifier{" +
                "conversation=" + conversation +
                ", sentTime=" + sentTime +
                ", isForward=" + isForward +
                ", isFirstUnReadMessageMode=" + isFirstUnReadMessageMode +
                '}';
    }
}
