/*
 * Callback contract for the refresh layout's pull-down refresh. The callback receives the non-null
 * RefreshLayout that raised it.
 */
package com.valratra.im.uikit.internal.widget.refresh.listener;

import androidx.annotation.NonNull;

import com.valratra.im.uikit.internal.widget.refresh.api.RefreshLayout;

public interface OnRefreshListener {
    /**
     * The content was pulled down past the trigger and released.
     */
    void onRefresh(@NonNull RefreshLayout refreshLayout);
}
