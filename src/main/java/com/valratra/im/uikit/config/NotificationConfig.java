/*
 * Holds the notification settings: the channel, an optional interceptor, how the title is chosen,
 * a category string, and what happens in the foreground on other pages. The values are mutable and
 * defaulted in the constructor or the field initialisers.
 */
package com.valratra.im.uikit.config;

import android.app.NotificationChannel;
import android.text.TextUtils;

import com.valratra.im.uikit.interfaces.NotificationInterceptor;

public class NotificationConfig {

    /**
     * Stays null until setNotificationChannel is called, so readers must handle a missing channel.
     */
    private NotificationChannel mChannel;
    /**
     * Stays null until an interceptor is set, so readers must check it before use.
     */
    private NotificationInterceptor mNotificationInterceptor;
    private TitleType mTitleType;

    /**
     * Starts as "msg". The setter restores this value for empty input, so the getter never returns
     * null or an empty string.
     */
    private String mCategoryNotification = "msg";
    /**
     * 应用在前台收到消息，其他页面是否开启声音 设置消息到达后的响铃 默认true
     */
    private boolean soundInForeground = true;

    /**
     * Defaults to true, matching soundInForeground.
     */
    private boolean vibrateInForeground = true;

    /**
     * Assigned Sound in the constructor and replaceable through the setter. A null passed to the
     * setter is stored as is.
     */
    private ForegroundOtherPageAction mOtherPageAction;

    /**
     * Package-private, so only code in this package can create instances. Sets the two enum
     * defaults that are not given as field initialisers.
     */
    NotificationConfig() {
        mTitleType = TitleType.TARGET_NAME;
        mOtherPageAction = ForegroundOtherPageAction.Sound;
    }

    /**
     * 获取通知渠道
     *
     * @return
     */
    public NotificationChannel getNotificationChannel() {
        return mChannel;
    }

    public void setNotificationChannel(NotificationChannel channel) {
        this.mChannel = channel;
    }

    /**
     * 获取通知拦截器
     *
     * @return
     */
    public NotificationInterceptor getNotificationInterceptor() {
        return mNotificationInterceptor;
    }

    /**
     * 设置通知拦截器
     *
     * @param notificationInterceptor
     */
    public void setNotificationInterceptor(NotificationInterceptor notificationInterceptor) {
        this.mNotificationInterceptor = notificationInterceptor;
    }

    public TitleType getTitleType() {
        return mTitleType;
    }

    public void setTitleType(TitleType titleType) {
        this.mTitleType = titleType;
    }

    public ForegroundOtherPageAction getForegroundOtherPageAction() {
        return mOtherPageAction;
    }

    public void setForegroundOtherPageAction(ForegroundOtherPageAction foregroundOtherPageAction) {
        this.mOtherPageAction = foregroundOtherPageAction;
    }

    public void setCategoryNotification(String category) {
        // TextUtils.isEmpty treats both null and "" as empty. For example,
        // setCategoryNotification(null) stores "msg" and setCategoryNotification("chat") stores
        // "chat".
        if (TextUtils.isEmpty(category)) {
            category = "msg";
        }
        this.mCategoryNotification = category;
    }

    public String getCategoryNotification() {
        return mCategoryNotification;
    }

    public boolean isSoundInForeground() {
        return soundInForeground;
    }

    public void setSoundInForeground(boolean soundInForeground) {
        this.soundInForeground = soundInForeground;
    }

    public boolean isVibrateInForeground() {
        return vibrateInForeground;
    }

    public void setVibrateInForeground(boolean vibrateInForeground) {
        this.vibrateInForeground = vibrateInForeground;
    }

    /** notification 标题配置 */
    public enum TitleType {
        APP_NAME,
        TARGET_NAME
    }

    /** 在其他页面前台是设置声音提示方式,默认Sound 有声音提示 */
    public enum ForegroundOtherPageAction {
        // 始终无声
        Silent,
        // 始终有声
        Sound,
        Notification
    }
}
