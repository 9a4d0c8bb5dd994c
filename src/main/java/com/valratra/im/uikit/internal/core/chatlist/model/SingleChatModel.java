/*
 * Keeps the title and portrait of a one-to-one row in step with the other user's info. The
 * constructor starts from the target id as title and applies cached user info through
 * onUserInfoUpdate, so first setup and later updates set the fields the same way. Group events do
 * not apply to this row and are ignored.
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
 * Row of a private or system conversation: title and portrait of the other user, no sender name.
 */
public class SingleChatModel extends BaseChatModel {

    public SingleChatModel(@NonNull Context context, @NonNull Conversation conversation) {
        super(context, conversation);
        // The target id stays the title when no user info is cached.
        mTitle = conversation.getTargetId();
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(conversation.getTargetId());
        if (userInfo != null) {
            onUserInfoUpdate(userInfo);
        }
    }

    @Override
    public void onUserInfoUpdate(@NonNull UserInfo userInfo) {
        // Only the conversation's other user changes this row; updates about anyone else return
        // early.
        if (!userInfo.getUserId().equals(mCore.getTargetId())) {
            return;
        }
        mTitle = RongUserInfoManager.getInstance().getUserDisplayName(userInfo);
        // A null portrait uri clears the portrait rather than keeping the old one.
        mPortraitUrl = userInfo.getPortraitUri() == null ? null : userInfo.getPortraitUri().toString();
    }

    @Override
    public void onGroupInfoUpdate(@NonNull Group group) {
    }

    @Override
    public void onGroupMemberUpdate(@NonNull GroupUserInfo groupUserInfo) {
    }
}
