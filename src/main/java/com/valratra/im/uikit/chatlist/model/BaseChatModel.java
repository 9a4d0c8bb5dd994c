/*
 * Abstract row model for the chat list. It keeps one Conversation plus the mutable flags and
 * display strings that the list's item providers and header read on every bind. Subclasses decide
 * how user, group and group-member updates change the title, portrait and sender name.
 */
package com.valratra.im.uikit.chatlist.model;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valratra.im.uikit.internal.userinfo.model.GroupUserInfo;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

/**
 * One row of the chat list: the conversation ({@link #mCore}, replaced on update), the edit and
 * selection flags, and the title, portrait and latest sender name that the subclasses keep in step
 * with user, group and group-member info.
 */
public abstract class BaseChatModel {
    /**
     * Public and replaced as a whole on update. Readers such as the item providers and the
     * selection header fetch it afresh each time instead of keeping a reference.
     */
    public Conversation mCore;
    /**
     * isEdit decides whether the check mark view is visible at all, while isSelected sets that
     * view's selected state.
     */
    public boolean isEdit;
    public boolean isSelected;
    protected final Context mContext;
    protected String mTitle;
    protected String mPortraitUrl;
    protected String mSenderName;

    public BaseChatModel(@NonNull Context context, @NonNull Conversation conversation) {
        mContext = context;
        mCore = conversation;
    }

    /**
     * Only the conversation is replaced. The title, portrait and sender name keep their values
     * until one of the info updates changes them.
     */
    public void onConversationUpdate(@NonNull Conversation conversation) {
        mCore = conversation;
    }

    public abstract void onUserInfoUpdate(@NonNull UserInfo userInfo);

    public abstract void onGroupInfoUpdate(@NonNull Group group);

    public abstract void onGroupMemberUpdate(@NonNull GroupUserInfo groupUserInfo);

    public String getTitle() {
        return mTitle;
    }

    @Nullable
    public String getPortraitUrl() {
        return mPortraitUrl;
    }

    /**
     * Name put before the summary of the latest message, null when the row shows none.
     */
    @Nullable
    public String getSenderName() {
        return mSenderName;
    }
}
