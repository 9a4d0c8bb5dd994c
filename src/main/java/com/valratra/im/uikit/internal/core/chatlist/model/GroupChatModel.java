/*
 * Keeps the title, portrait and sender label of one group conversation row in step with cached
 * group and user data. The constructor starts the title at the target id, applies cached group
 * info through onGroupInfoUpdate, then works out the sender label. Later updates go through the
 * same methods. Group updates change the title and portrait only for this group. Conversation,
 * user and member updates work out the label again only when they concern the sender of the latest
 * message. updateSenderName is the single place that label is computed.
 */
package com.valratra.im.uikit.internal.core.chatlist.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.valratra.im.uikit.chatlist.model.BaseChatModel;
import com.valratra.im.uikit.internal.userinfo.RongUserInfoManager;
import com.valratra.im.uikit.internal.userinfo.model.GroupUserInfo;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

/**
 * Row of a group conversation: group name and portrait, and the name of the latest message's
 * sender (group nickname, else display name, else user id).
 */
public class GroupChatModel extends BaseChatModel {

    public GroupChatModel(@NonNull Context context, @NonNull Conversation conversation) {
        super(context, conversation);
        // The target id is the fallback title until group info is found; onGroupInfoUpdate
        // overwrites it.
        mTitle = conversation.getTargetId();
        Group group = RongUserInfoManager.getInstance().getGroupInfo(conversation.getTargetId());
        if (group != null) {
            onGroupInfoUpdate(group);
        }
        // Resolves the label for the latest message's sender, or clears it when there is no
        // sender.
        updateSenderName();
    }

    @Override
    public void onConversationUpdate(@NonNull Conversation conversation) {
        super.onConversationUpdate(conversation);
        // The latest message, and so its sender, may have changed, so the label is computed again.
        updateSenderName();
    }

    @Override
    public void onUserInfoUpdate(@NonNull UserInfo userInfo) {
        // Only the latest sender's info matters to a group row; updates about any other user leave
        // it unchanged.
        if (userInfo.getUserId().equals(mCore.getSenderUserId())) {
            updateSenderName();
        }
    }

    @Override
    public void onGroupInfoUpdate(@NonNull Group group) {
        // Events for any group other than this conversation's target are ignored.
        if (!group.getId().equals(mCore.getTargetId())) {
            return;
        }
        mTitle = group.getName();
        // A null portrait uri clears any earlier portrait instead of keeping it.
        mPortraitUrl = group.getPortraitUri() == null ? null : group.getPortraitUri().toString();
    }

    @Override
    public void onGroupMemberUpdate(@NonNull GroupUserInfo groupUserInfo) {
        // Both ids must match because one user can have a different nickname in each group.
        if (groupUserInfo.getGroupId().equals(mCore.getTargetId())
                && groupUserInfo.getUserId().equals(mCore.getSenderUserId())) {
            updateSenderName();
        }
    }

    private void updateSenderName() {
        String senderId = mCore.getSenderUserId();
        if (senderId == null) {
            mSenderName = null;
            return;
        }
        RongUserInfoManager manager = RongUserInfoManager.getInstance();
        GroupUserInfo groupUserInfo = manager.getGroupUserInfo(mCore.getTargetId(), senderId);
        // Fallback order is group nickname, then display name, then raw id; e.g. sender u1 with no
        // nickname and no cached user info shows as u1.
        if (groupUserInfo != null && groupUserInfo.getNickname() != null) {
            mSenderName = groupUserInfo.getNickname();
            return;
        }
        UserInfo userInfo = manager.getUserInfo(senderId);
        mSenderName = userInfo != null ? manager.getUserDisplayName(userInfo) : senderId;
    }
}
