/*
 * Generic item-click callback given the clicked view, its position and its item data.
 */
package com.valratra.im.uikit.interfaces;

import android.view.View;

public interface OnItemClickListener<T> {
    void onItemClick(View view, int position, T data);
}
