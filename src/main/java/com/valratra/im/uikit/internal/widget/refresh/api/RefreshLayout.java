package com.valratra.im.uikit.internal.widget.refresh.api;

/**
 * The refresh layout as its listeners see it.
 */
public interface RefreshLayout {
    /**
     * Ends a running pull-down refresh.
     */
    void finishRefresh();

    /**
     * Ends a running load-more.
     */
    void finishLoadMore();
}
