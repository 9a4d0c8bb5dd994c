/* Stand-in for the IM SDK's @-mention info (local replacement, see README). */
package io.rong.imlib.model;

import java.util.List;

/** Who a message mentions: everyone, or the listed users. */
public class MentionedInfo {

    public enum MentionedType {
        ALL,
        PART
    }

    private final MentionedType type;
    private final List<String> mentionedUserIdList;

    public MentionedInfo(MentionedType type, List<String> mentionedUserIdList) {
        this.type = type;
        this.mentionedUserIdList = mentionedUserIdList;
    }

    public MentionedType getType() {
        return type;
    }

    public List<String> getMentionedUserIdList() {
        return mentionedUserIdList;
    }
}
