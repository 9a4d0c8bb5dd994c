/*
 * Fallback list item provider that accepts any item and renders it as a plain text view holding a
 * fixed unsupported-content message.
 */
package com.valratra.im.uikit.base.provider;

import android.view.ViewGroup;
import android.widget.TextView;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.base.BaseViewHolder;
import com.valratra.im.uikit.interfaces.IViewProvider;
import com.valratra.im.uikit.interfaces.IViewProviderListener;

import java.util.List;

public class DefaultProvider<T> implements IViewProvider<T> {
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        textView.setText(R.string.rc_no_support_ui);
        return new BaseViewHolder(parent.getContext(), textView);
    }

    @Override
    public boolean isItemViewType(Object item) {
        // Returning true for every item, null included, lets this provider match anything.
        return true;
    }

    /**
     * Does nothing, because the text is fixed when the holder is created and no item data is
     * shown.
     */
    @Override
    public void bindViewHolder(
            BaseViewHolder viewHolder,
            T item,
            int position,
            List<T> items,
            IViewProviderListener<T> listener) {}
}
