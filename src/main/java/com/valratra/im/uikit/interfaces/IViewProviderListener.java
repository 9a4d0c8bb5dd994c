/*
 * Callback that a view provider uses to report clicks and long clicks, together with the row's
 * position and data.
 */
package com.valratra.im.uikit.interfaces;

import android.view.View;

/**
 * Receives clicks from the views a provider binds. viewType is the event code (see
 * MessageClickType for the message list).
 */
public interface IViewProviderListener<T> {
    void onViewClick(int viewType, View view, int position, T data);

    boolean onViewLongClick(int viewType, View view, int position, T data);
}
