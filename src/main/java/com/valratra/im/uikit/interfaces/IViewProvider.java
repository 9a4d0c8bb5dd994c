/*
 * One provider creates and binds list rows for the items its isItemViewType accepts. Binding
 * receives the full list, the index and a listener.
 */
package com.valratra.im.uikit.interfaces;

import android.view.ViewGroup;

import com.valratra.im.uikit.base.BaseViewHolder;

import java.util.List;

public interface IViewProvider<T> {
    BaseViewHolder onCreateViewHolder(ViewGroup group, int viewType);

    boolean isItemViewType(T item);

    void bindViewHolder(
            BaseViewHolder holder, T item,
            int index, List<T> list,
            IViewProviderListener<T> listener);
}
