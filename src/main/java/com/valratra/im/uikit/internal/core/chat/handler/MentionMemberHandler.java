/*
 * Loads the members a user can @-mention in a group conversation. init() asks the
 * GroupMembersProvider held by RongMentionManager for the group's members and publishes them
 * without null entries or the current user. Non-group conversations, a missing provider, and a
 * null or empty member list publish nothing, so listeners then receive no result at all.
 */
package com.valratra.im.uikit.internal.core.chat.handler;

import androidx.annotation.NonNull;

import com.valratra.im.uikit.interfaces.GroupMembersProvider;
import com.valratra.im.uikit.internal.core.manager.RongMentionManager;

import io.rong.imlib.RongCoreClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组 @ 成员列表
 */
public class MentionMemberHandler extends DataHandler<List<UserInfo>> {
    private final ConversationIdentifier conversationIdentifier;

    public MentionMemberHandler(@NonNull ConversationIdentifier conversationIdentifier) {
        this.conversationIdentifier = conversationIdentifier;
    }

    @Override
    public void init() {
        GroupMembersProvider groupMembersProvider = RongMentionManager.getInstance().getGroupMembersProvider();
        if (conversationIdentifier.getType().equals(Conversation.ConversationType.GROUP) && groupMembersProvider != null) {
            // The callback may run later and on a thread chosen by the provider; results arriving
            // after stop() are ignored by notifyDataChange.
            groupMembersProvider.getGroupMembers(conversationIdentifier.getTargetId(), members -> {
                if (members != null && members.size() > 0) {
                    List<UserInfo> filteredMembers = new ArrayList<>();
                    for (int i = 0; i < members.size(); i++) {
                        UserInfo userInfo = members.get(i);
                        // 外部提供的成员可能包含自己，自己不能 @ 自己，这里排除空项和当前用户
                        if (userInfo != null && !userInfo.getUserId().equals(RongCoreClient.getInstance().getCurrentUserId())) {
                            filteredMembers.add(userInfo);
                        }
                    }
                    notifyDataChange(filteredMembers);
                }
            });
        }
    }
}
