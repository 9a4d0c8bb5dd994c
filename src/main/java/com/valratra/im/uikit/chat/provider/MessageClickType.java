/*
 * Integer codes passed as the click type to onViewClick listeners; each is negative and unique.
 * For example, the voice provider sends AUDIO_CLICK when its item is tapped.
 */
package com.valratra.im.uikit.chat.provider;

public class MessageClickType {
    //消息内容点击
    public static final int CONTENT_CLICK = -1;
    //消息内容长按点击
    public static final int CONTENT_LONG_CLICK = -2;
    //消息头像点击
    public static final int USER_PORTRAIT_CLICK = -3;
    //消息头像长按点击
    public static final int USER_PORTRAIT_LONG_CLICK = -4;
    //编辑消息点击后的内容点击
    public static final int EDIT_CONTENT_CLICK = -5;
    //警告点击
    public static final int WARNING_CLICK = -6;
    //语音播放
    public static final int AUDIO_CLICK = -7;
    //重新编辑
    public static final int REEDIT_CLICK = -8;
    //位置点击
    public static final int POSITION_CLICK = -9;
    //删除消息
    public static final int DELETE_CLICK = -10;
}
