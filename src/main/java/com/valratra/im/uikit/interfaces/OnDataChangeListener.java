/*
 * Generic callback handed the new value of type T after data changes.
 */
package com.valratra.im.uikit.interfaces;

public interface OnDataChangeListener<T> {
    void onDataChange(T data);
}
