package com.valratra.im.uikit.interfaces;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * 扩展栏操作
 */
public interface InputMoreAction {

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
     * @param view
     */
    default void onClick(@NonNull View view) {
    }
}
