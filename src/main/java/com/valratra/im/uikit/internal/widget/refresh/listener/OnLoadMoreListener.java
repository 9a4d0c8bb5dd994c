/*
 * Callback contract for the refresh layout's load-more gesture. The callback receives the
 * RefreshLayout that raised it, which the annotation marks as non-null.
 */
package com.valratra.im.uikit.internal.widget.refresh.listener;

import androidx.annotation.NonNull;

import com.valratra.im.uikit.internal.widget.refresh.api.RefreshLayout;

public interface OnLoadMoreListener {
    /**
     * The content was pulled up past the trigger and released, or (auto load more) scrolled to
     * its end.
     */
    void onLoadMore(@NonNull RefreshLayout refreshLayout);
}
