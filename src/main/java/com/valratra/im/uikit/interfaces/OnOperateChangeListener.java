/*
 * Generic callback handed the changed value, of type T, of some operation setting.
 */
package com.valratra.im.uikit.interfaces;

public interface OnOperateChangeListener<T> {
    void onOperateChange(T value);
}
