/* Stand-in for the IM SDK's conversation tag (local replacement, see README). */
package io.rong.imlib.model;

public class TagInfo {

    private final String tagId;
    private final String tagName;

    public TagInfo(String tagId, String tagName) {
        this.tagId = tagId;
        this.tagName = tagName;
    }

    public String getTagId() {
        return tagId;
    }

    public String getTagName() {
        return tagName;
    }
}
