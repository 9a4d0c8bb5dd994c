/*
 * Smooth-scrolls a RecyclerView to an adapter position and controls where the item lands. It
 * overrides both snap preferences of a LinearSmoothScroller, then starts that scroller on the
 * view's layout manager.
 */
package com.valratra.im.uikit.internal.utils;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewScrollUtil {

    private RecyclerViewScrollUtil() {
    }

    /**
     * Smooth scroll that lands the item where snapPreference says (LinearSmoothScroller.SNAP_TO_START
     * = -1, SNAP_TO_END = 1, SNAP_TO_ANY = 0).
     */
    public static void smoothScrollToPosition(RecyclerView recyclerView, int snapPreference, int position) {
        // The same preference is returned for both axes, so it applies whichever way the layout
        // manager scrolls.
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                return snapPreference;
            }

            @Override
            protected int getHorizontalSnapPreference() {
                return snapPreference;
            }
        };
        scroller.setTargetPosition(position);
        // A layout manager must already be set. The scroller finds the target view and settles it
        // as it scrolls.
        recyclerView.getLayoutManager().startSmoothScroll(scroller);
    }
}
