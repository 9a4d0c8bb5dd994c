package com.valratra.im.uikit.interfaces;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * 消息长按事件
 */
public interface MsgAction<T> {

    /**
     * 过滤是否需要展示
     * @param data
     * @return
     */
    default boolean filter(@NonNull T data) {
        // Every action is shown by default; override this to hide it for some data. Unlike in
        // ChatAction, data here is non-null.
        return true;
    }

    /**
     * 获取标题
     *
     * @param context
     * @return
     */
    String obtainTitle(@NonNull Context context);

    /**
     * 获取图标
     *
     * @param context
     * @return
     */
    Drawable obtainDrawable(@NonNull Context context);

    /**
     * 点击事件
     *
     * @param data
     */
    default void onClick(@NonNull View view, @NonNull T data) {
    }

}
