package com.valratra.im.uikit.interfaces;

import android.content.Context;
import android.view.View;

import io.rong.imlib.model.Message;

/**
 * Callbacks for taps and long presses on portraits, messages and links. Each returns whether it
 * intercepts the event, which stops the event from being passed on.
 */
public interface ChatBehaviorListener {

    /**
     * 点击消息用户头像
     *
     * @param context 上下文
     * @param message 消息实体
     * @return 是否拦击
     */
    boolean onUserPortraitClick(Context context, Message message);

    /**
     * 长按消息用户头像
     *
     * @param context 上下文
     * @param message 消息实体
     * @return 是否拦击事件继续传递
     */
    boolean onUserPortraitLongClick(Context context, Message message);

    /**
     * 在消息上点击
     *
     * @param view 点击的view
     * @param message 消息实体
     * @return 是否拦击事件继续传递
     */
    boolean onMessageClick(Context context, View view, Message message);
    /**
     * 在消息上长按
     *
     * @param view 长按的view
     * @param message 消息实体
     * @return 是否拦击事件继续传递
     */
    boolean onMessageLongClick(Context context, View view, Message message);
    /**
     * 消息中链接被点击
     *
     * @param link 链接地址
     * @param message 消息实体
     * @return 是否拦击事件继续传递
     */
    boolean onMessageLinkClick(Context context, String link, Message message);
}
