/* Stand-in for the IM SDK's conversation key (local replacement, see README). */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/** Type, target id and channel id of a conversation. */
public class ConversationIdentifier implements Parcelable {

    private final Conversation.ConversationType type;
    private final String targetId;
    private final String channelId;

    private ConversationIdentifier(Conversation.ConversationType type, String targetId, String channelId) {
        this.type = type;
        this.targetId = targetId;
        this.channelId = channelId;
    }

    public static ConversationIdentifier obtain(Conversation.ConversationType type, String targetId, String channelId) {
        return new ConversationIdentifier(type, targetId, channelId);
    }

    public static ConversationIdentifier obtain(Conversation conversation) {
        return new ConversationIdentifier(conversation.getConversationType(), conversation.getTargetId(), conversation.getChannelId());
    }

    public static ConversationIdentifier obtainPrivate(String targetId) {
        return new ConversationIdentifier(Conversation.ConversationType.PRIVATE, targetId, "");
    }

    public Conversation.ConversationType getType() {
        return type;
    }

    public int getTypeValue() {
        return type.getValue();
    }

    public String getTargetId() {
        return targetId;
    }

    public String getChannelId() {
        return channelId;
    }

    /** Whether the message belongs to this conversation (a null channel id counts as ""). */
    public boolean equalsWithMessage(Message message) {
        return type == message.getConversationType()
                && TextUtils.equals(targetId, message.getTargetId())
                && TextUtils.equals(channelId == null ? "" : channelId,
                        message.getChannelId() == null ? "" : message.getChannelId());
    }

    protected ConversationIdentifier(Parcel in) {
        type = Conversation.ConversationType.valueOf(in.readInt());
        targetId = in.readString();
        channelId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type.getValue());
        dest.writeString(targetId);
        dest.writeString(channelId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ConversationIdentifier> CREATOR = new Creator<ConversationIdentifier>() {
        @Override
        public ConversationIdentifier createFromParcel(Parcel in) {
            return new ConversationIdentifier(in);
        }

        @Override
        public ConversationIdentifier[] newArray(int size) {
            return new ConversationIdentifier[size];
        }
    };
}
