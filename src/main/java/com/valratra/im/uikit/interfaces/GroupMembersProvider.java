/*
 * Lets the kit fetch a group's member list from the app asynchronously, with the answer passed
 * back through GroupMembersCallback.
 */
package com.valratra.im.uikit.interfaces;

import io.rong.imlib.model.UserInfo;

import java.util.List;

/**
 * Supplied by the app: the members of a group, for the @-mention panel.
 */
public interface GroupMembersProvider {

    /**
     * The result may be delivered later and on any thread.
     */
    void getGroupMembers(String groupId, GroupMembersCallback callback);

    interface GroupMembersCallback {
        void onGetGroupMembersResult(List<UserInfo> members);
    }
}
