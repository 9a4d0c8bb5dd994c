/*
 * Pairs a TagInfo with a selection flag so a label list can show which tag is chosen. The flag
 * defaults to false, and the tag stays null when the no-argument constructor is used.
 */
package com.valratra.im.uikit.internal.core.chatlist.model;

import io.rong.imlib.model.TagInfo;

public class LabelModel {
    private TagInfo tagInfo;
    private boolean isSelected;

    public LabelModel() {
    }

    public LabelModel(TagInfo tagInfo) {
        this.tagInfo = tagInfo;
    }

    public LabelModel(TagInfo tagInfo, boolean isSelected) {
        this.tagInfo = tagInfo;
        this.isSelected = isSelected;
    }

    public TagInfo getTagInfo() {
        return tagInfo;
    }

    public void setTagInfo(TagInfo tagInfo) {
        this.tagInfo = tagInfo;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
