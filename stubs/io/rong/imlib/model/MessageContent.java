/* Stand-in for the IM SDK's message content base class (local replacement, see README). */
package io.rong.imlib.model;

/**
 * Base of every message content. Subclasses carry an {@link io.rong.imlib.MessageTag} naming
 * their type and flags.
 */
public abstract class MessageContent {

    private MentionedInfo mentionedInfo;
    private boolean destruct;
    private String extra;

    public MentionedInfo getMentionedInfo() {
        return mentionedInfo;
    }

    public void setMentionedInfo(MentionedInfo mentionedInfo) {
        this.mentionedInfo = mentionedInfo;
    }

    /** Burn-after-reading content. */
    public boolean isDestruct() {
        return destruct;
    }

    public void setDestruct(boolean destruct) {
        this.destruct = destruct;
    }

    /** Free extra data (e.g. the waveform of a voice message). */
    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
