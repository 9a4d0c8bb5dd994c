/*
 * Generic long-click callback given the view, position and item data. It returns whether it
 * consumed the click.
 */
package com.valratra.im.uikit.interfaces;

import android.view.View;

public interface OnItemLongClickListener<T> {
    /**
     * @return whether the long click is consumed
     */
    boolean onItemLongClick(View view, int position, T data);
}
