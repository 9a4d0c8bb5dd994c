/*
 * Generic callback handed an action of type T together with data of type D for that action.
 */
package com.valratra.im.uikit.interfaces;

public interface OnActionClickListener<T, D> {
    void onActionClick(T action, D data);
}
