package com.valratra.im.uikit.internal.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.valratra.im.uikit.KitTestHost;
import com.valratra.im.uikit.chatlist.ChatListScreen;
import com.valratra.im.uikit.config.ConfigCenter;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Login prepares the user cache as configured by then; the list names its rows from it. */
@RunWith(RobolectricTestRunner.class)
public class RongUserInfoManagerLoginTest {

    @Test
    public void loginSizesTheUserCacheThatNamesTheRows() {
        // The cache exists before the app configures it; login applies the configured size.
        RongUserInfoManager manager = RongUserInfoManager.getInstance();
        ConfigCenter.getFeatureConfig().setUserCacheMaxCount(1);
        ChatListScreen.insertSent(Conversation.ConversationType.PRIVATE, "login-ann", "hi", System.currentTimeMillis());
        Activity activity = KitTestHost.startExample().get();

        manager.refreshUserInfoCache(new UserInfo("login-old", "Old", null));
        manager.refreshUserInfoCache(new UserInfo("login-ann", "Ann Lee", null));

        assertNull(manager.getUserInfo("login-old"));
        assertEquals(Arrays.asList("Ann Lee"), ChatListScreen.titles(activity, ""));
    }
}
