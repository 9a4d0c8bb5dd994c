/*
 * Process-wide holder for one GroupMembersProvider; each set call replaces the one before it.
 */
package com.valratra.im.uikit.internal.core.manager;

import androidx.annotation.Nullable;

import com.valratra.im.uikit.interfaces.GroupMembersProvider;

/**
 * Holds the app's source of group members for the @ panel. Without a provider the panel stays
 * empty.
 */
public class RongMentionManager {

    /**
     * volatile so a provider set on one thread is visible to a reader on another.
     */
    private volatile GroupMembersProvider mGroupMembersProvider;

    private RongMentionManager() {}

    public static RongMentionManager getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * 设置群成员提供者，@ 成员列表从这里取数据
     */
    public void setGroupMembersProvider(@Nullable GroupMembersProvider provider) {
        // Passing null removes the provider, leaving the panel empty.
        mGroupMembersProvider = provider;
    }

    @Nullable
    public GroupMembersProvider getGroupMembersProvider() {
        return mGroupMembersProvider;
    }

    private static class SingletonHolder {
        static final RongMentionManager sInstance = new RongMentionManager();
    }
}
