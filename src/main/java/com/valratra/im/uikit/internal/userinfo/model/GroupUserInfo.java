/*
 * Immutable value pairing a group id and a user id with the nickname shown for that user in that
 * group. All three fields are set once in the constructor and only read afterwards; only the
 * nickname may be null.
 */
package com.valratra.im.uikit.internal.userinfo.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A member's profile inside one group: the nickname shown for the user in that group.
 */
public class GroupUserInfo {

    private final String groupId;
    private final String userId;
    private final String nickname;

    public GroupUserInfo(@NonNull String groupId, @NonNull String userId, @Nullable String nickname) {
        this.groupId = groupId;
        this.userId = userId;
        this.nickname = nickname;
    }

    @NonNull
    public String getGroupId() {
        return groupId;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    @Nullable
    public String getNickname() {
        return nickname;
    }
}
