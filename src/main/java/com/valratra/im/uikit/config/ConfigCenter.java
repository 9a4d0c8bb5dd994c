/*
 * Static entry point holding one instance of each configuration object. The notification, feature
 * and user-info configs are built when the class loads, while the chat, chat-list and label-list
 * configs are created lazily on their first get and reused afterwards. The fragment factory and
 * the connecting-status flag are plain statics that callers can replace at any time.
 */
package com.valratra.im.uikit.config;

import androidx.annotation.NonNull;

import com.valratra.im.uikit.internal.core.config.LabelListConfig;

public class ConfigCenter {

    private static final NotificationConfig NOTIFICATION_CONFIG = new NotificationConfig();
    private static LabelListConfig LABEL_LIST_CONFIG;
    private static ChatListConfig CHAT_LIST_CONFIG;
    private static ChatConfig CHAT_CONFIG;
    private static final FeatureConfig FEATURE_CONFIG = new FeatureConfig();
    private static final UserInfoConfig USER_INFO_CONFIG = new UserInfoConfig();
    private static KitFragmentFactory kitFragmentFactory = new KitFragmentFactory();
    /**
     * Starts true, so the connecting status is shown until setShowConnectingStatus(false) is
     * called.
     */
    private static boolean sIsShowConnectingStatus = true;

    private ConfigCenter() {

    }

    public static void setShowConnectingStatus(boolean isShow) {
        sIsShowConnectingStatus = isShow;
    }

    public static KitFragmentFactory getKitFragmentFactory() {
        return kitFragmentFactory;
    }

    public static void setKitFragmentFactory(@NonNull KitFragmentFactory kitFragmentFactory) {
        ConfigCenter.kitFragmentFactory = kitFragmentFactory;
    }
    private boolean isInitialized(){
        return true;
    }

    /**
     * The first call runs the ChatListConfig constructor, which builds its provider manager; later
     * calls return that same instance.
     */
    public static ChatListConfig getChatListConfig() {
        if (CHAT_LIST_CONFIG == null) {
            CHAT_LIST_CONFIG = new ChatListConfig();
        }
        return CHAT_LIST_CONFIG;
    }

    public static LabelListConfig getLabelListConfig() {
        if (LABEL_LIST_CONFIG == null) {
            LABEL_LIST_CONFIG = new LabelListConfig();
        }
        return LABEL_LIST_CONFIG;
    }

    /**
     * The first call builds ChatConfig, whose constructor also registers message types with
     * RongCoreClient, so that registration is deferred until some caller first asks for the chat
     * config.
     */
    public static ChatConfig getChatConfig() {
        if (CHAT_CONFIG == null) {
            CHAT_CONFIG = new ChatConfig();
        }
        return CHAT_CONFIG;
    }

    public static UserInfoConfig getUserInfoConfig() {
        return USER_INFO_CONFIG;
    }

    public static FeatureConfig getFeatureConfig() {
        return FEATURE_CONFIG;
    }

    public static NotificationConfig getNotificationConfig() {
        return NOTIFICATION_CONFIG;
    }

    public static boolean isShowConnectingStatus() {
        return sIsShowConnectingStatus;
    }
}
