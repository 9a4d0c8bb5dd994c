package com.valratra.im.uikit.interfaces;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * An action offered for data of type T. filter returns true by default, so every action is shown
 * unless it is overridden.
 */
public interface ChatAction<T> {

    /**
     * 过滤是否需要展示
     * @param data
     * @return
     */
    default boolean filter(@Nullable T data) {
        return true;
    }

    /**
     * 获取标题
     * @param context
     * @return
     */
    String obtainTitle(@NonNull Context context, T data);

    /**
     * 获取drawable
     * @param context
     * @return
     */
    Drawable obtainDrawable(@NonNull Context context, T data);

    /**
     * 点击事件
     * @param data
     */
    default void onClick(@NonNull T data) {
    }


    default boolean isLocationMoreWindow() {
        return false;
    }
}
