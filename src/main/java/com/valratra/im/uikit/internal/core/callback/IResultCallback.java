/*
 * Generic result callback whose methods all have empty defaults, so implementers override only the
 * success or failure variants they need.
 */
package com.valratra.im.uikit.internal.core.callback;

import io.rong.imlib.IRongCoreEnum;

/**
 * 结果回调
 */
public interface IResultCallback<T> {
    default void onResult(){}
    default void onResult(T t){}
    default void onResult(T t1, T t2){}
    default void onFailed(IRongCoreEnum.CoreErrorCode errorCode){}
}
