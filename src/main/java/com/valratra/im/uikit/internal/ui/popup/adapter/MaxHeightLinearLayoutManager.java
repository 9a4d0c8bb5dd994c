/*
 * Caps a RecyclerView's measured height by replacing the height spec that the layout manager
 * measures against.
 */
package com.valratra.im.uikit.internal.ui.popup.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Vertical LinearLayoutManager whose RecyclerView grows with its rows up to maxHeight pixels and
 * scrolls beyond that.
 */
public class MaxHeightLinearLayoutManager extends LinearLayoutManager {
    private final int maxHeight;

    public MaxHeightLinearLayoutManager(Context context, int maxHeight) {
        super(context);
        this.maxHeight = maxHeight;
    }

    @Override
    public void setMeasuredDimension(Rect childrenBounds, int widthSpec, int heightSpec) {
        // The caller's height spec is dropped and replaced by AT_MOST maxHeight, so the height is
        // the rows' height up to the cap. Rows totalling 800px with maxHeight 600 measure 600, and
        // rows of 300px measure 300.
        super.setMeasuredDimension(childrenBounds, widthSpec,
                View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));
    }
}
