/* Stand-in for the IM SDK's group message reader (local replacement, see README). */
package io.rong.imlib.model;

/** A member who read a group message, and when. */
public class GroupMessageReader {

    private final String userId;
    private final long readTime;

    public GroupMessageReader(String userId, long readTime) {
        this.userId = userId;
        this.readTime = readTime;
    }

    public String getUserId() {
        return userId;
    }

    public long getReadTime() {
        return readTime;
    }
}
