/*
 * Caches users, groups and group members in three LRU maps sized from FeatureConfig, first in the
 * constructor and again in initAndUpdateUserDataBase. Reads go straight to the caches and return
 * null for null ids or misses. Each refresh method writes the entry, then notifies the observers
 * through runOnMain. Member entries are keyed by group id and user id joined with a newline.
 */
package com.valratra.im.uikit.internal.userinfo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valratra.im.uikit.config.ConfigCenter;
import com.valratra.im.uikit.config.FeatureConfig;
import com.valratra.im.uikit.internal.userinfo.model.GroupUserInfo;

import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-memory cache of users, groups and group members, bounded by the counts in
 * {@link FeatureConfig}. The app fills it with the refresh methods; every change is told to the
 * observers on the main thread.
 */
public class RongUserInfoManager {

    /** Told of every cached change, on the main thread. */
    public interface UserDataObserver {
        void onUserUpdate(UserInfo info);

        void onGroupUpdate(Group group);

        void onGroupUserInfoUpdate(GroupUserInfo groupUserInfo);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so observers can add or remove themselves while a notification loop is
     * running without disturbing it.
     */
    private final List<UserDataObserver> mObservers = new CopyOnWriteArrayList<>();
    private final LruCache<String, UserInfo> mUserCache;
    private final LruCache<String, Group> mGroupCache;
    private final LruCache<String, GroupUserInfo> mGroupUserCache;

    private RongUserInfoManager() {
        FeatureConfig config = ConfigCenter.getFeatureConfig();
        // Each cache holds at most the configured number of entries and evicts the least recently
        // used one when full.
        mUserCache = new LruCache<>(config.getUserCacheMaxCount());
        mGroupCache = new LruCache<>(config.getGroupCacheMaxCount());
        mGroupUserCache = new LruCache<>(config.getGroupMemberCacheMaxCount());
    }

    public static RongUserInfoManager getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * Called on login: sizes the caches to the counts configured by then, keeping what the app
     * has already put in them.
     */
    public void initAndUpdateUserDataBase(Context context) {
        FeatureConfig config = ConfigCenter.getFeatureConfig();
        // resize keeps the current entries and evicts only when the new size is smaller: 100
        // cached users resized to 50 keeps the 50 used most recently.
        mUserCache.resize(config.getUserCacheMaxCount());
        mGroupCache.resize(config.getGroupCacheMaxCount());
        mGroupUserCache.resize(config.getGroupMemberCacheMaxCount());
    }

    public void addUserDataObserver(@NonNull UserDataObserver observer) {
        // An observer registered twice is kept once, so it is notified once per change.
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void removeUserDataObserver(@NonNull UserDataObserver observer) {
        mObservers.remove(observer);
    }

    @Nullable
    public UserInfo getUserInfo(@Nullable String userId) {
        // A hit also marks the entry as recently used, which delays its eviction.
        return userId == null ? null : mUserCache.get(userId);
    }

    @Nullable
    public Group getGroupInfo(@Nullable String groupId) {
        return groupId == null ? null : mGroupCache.get(groupId);
    }

    @Nullable
    public GroupUserInfo getGroupUserInfo(@Nullable String groupId, @Nullable String userId) {
        if (groupId == null || userId == null) {
            return null;
        }
        return mGroupUserCache.get(groupUserKey(groupId, userId));
    }

    /** The name to show for a user: the user's name, or the user id when there is none. */
    public String getUserDisplayName(@NonNull UserInfo userInfo) {
        // An empty or null name falls back to the id: name "" with id "u1" gives "u1".
        return TextUtils.isEmpty(userInfo.getName()) ? userInfo.getUserId() : userInfo.getName();
    }

    /** Puts or replaces a user's profile and tells the observers. */
    public void refreshUserInfoCache(@NonNull UserInfo userInfo) {
        // put replaces any entry with the same id. The cache is updated before observers are told,
        // so a read inside a callback sees the new value.
        mUserCache.put(userInfo.getUserId(), userInfo);
        runOnMain(
                () -> {
                    for (UserDataObserver observer : mObservers) {
                        observer.onUserUpdate(userInfo);
                    }
                });
    }

    /** Puts or replaces a group's profile and tells the observers. */
    public void refreshGroupInfoCache(@NonNull Group group) {
        mGroupCache.put(group.getId(), group);
        runOnMain(
                () -> {
                    for (UserDataObserver observer : mObservers) {
                        observer.onGroupUpdate(group);
                    }
                });
    }

    /** Puts or replaces a member's profile in a group and tells the observers. */
    public void refreshGroupUserInfoCache(@NonNull GroupUserInfo groupUserInfo) {
        mGroupUserCache.put(
                groupUserKey(groupUserInfo.getGroupId(), groupUserInfo.getUserId()), groupUserInfo);
        runOnMain(
                () -> {
                    for (UserDataObserver observer : mObservers) {
                        observer.onGroupUserInfoUpdate(groupUserInfo);
                    }
                });
    }

    private static String groupUserKey(String groupId, String userId) {
        // Group "g1" and user "u1" give the key "g1\nu1", so one user can have a separate member
        // entry in each group.
        return groupId + "\n" + userId;
    }

    private void runOnMain(Runnable task) {
        // On the main thread the observers run before the refresh call returns; from any other
        // thread they run later, once the posted task is dequeued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mMainHandler.post(task);
        }
    }

    private static class SingletonHolder {
        static final RongUserInfoManager sInstance = new RongUserInfoManager();
    }
}
