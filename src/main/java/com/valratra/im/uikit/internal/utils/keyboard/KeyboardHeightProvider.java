/*
 * Reports keyboard open, close and height changes to one observer. start posts to the decor view
 * so the popup is shown only once the Activity window has a token. Each global layout of the popup
 * view then recomputes the bottom inset and updates that orientation's closed baseline. The
 * observer is notified only when the height or orientation changed. stop dismisses the popup. The
 * baselines and last reported values stay in place across stop and a later start.
 */
package com.valratra.im.uikit.internal.utils.keyboard;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;

/**
 * Measures the soft keyboard with an invisible, zero-width popup that resizes with it, while
 * the Activity's own window does not. The part of the screen the popup loses at the bottom,
 * beyond what it lost with the keyboard closed (e.g. a navigation bar), is the keyboard.
 */
public class KeyboardHeightProvider {

    public interface KeyboardHeightObserver {
        /**
         * @param orientation    a Configuration orientation value
         * @param isOpen         whether the keyboard is showing
         * @param keyboardHeight its height in px, 0 when closed
         */
        void onKeyboardHeightChanged(int orientation, boolean isOpen, int keyboardHeight);
    }

    private final Activity activity;
    private final View popupView;
    private final PopupWindow popupWindow;
    // Smallest bottom inset seen per orientation (index = orientation value): the closed state.
    private final int[] closedInsets = {-1, -1, -1, -1};
    private KeyboardHeightObserver observer;
    private int lastHeight = -1;
    private int lastOrientation = -1;

    public KeyboardHeightProvider(Activity activity) {
        this.activity = activity;
        popupView = new View(activity);
        // Zero width keeps the popup out of sight. The MATCH_PARENT height lets it span the height
        // that the keyboard shrinks.
        popupWindow = new PopupWindow(popupView, 0, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // ADJUST_RESIZE makes this popup's window shrink when the keyboard shows, and that
        // shrinking is what onLayout reads.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // INPUT_METHOD_NEEDED places the popup behind the keyboard so the keyboard resizes it
        // instead of being covered.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // Listening on the popup view means layouts come from the popup's window, which follows
        // the keyboard.
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(this::onLayout);
    }

    public void setKeyboardHeightObserver(@Nullable KeyboardHeightObserver observer) {
        this.observer = observer;
    }

    /** Shows the popup once the Activity's window is attached. */
    public void start() {
        View parent = activity.getWindow().getDecorView();
        parent.post(() -> {
            // Posting defers the check until the decor view is attached. showAtLocation without a
            // window token would throw, so it is skipped then, and also for a finishing Activity.
            if (!popupWindow.isShowing() && parent.getWindowToken() != null && !activity.isFinishing()) {
                popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
            }
        });
    }

    public void stop() {
        popupWindow.dismiss();
    }

    private void onLayout() {
        Rect frame = new Rect();
        popupView.getWindowVisibleDisplayFrame(frame);
        int orientation = activity.getResources().getConfiguration().orientation;
        // For example, with heightPixels 2400, a frame.bottom of 2274 gives an inset of 126; a
        // frame.bottom of 1374 gives 1026.
        int inset = activity.getResources().getDisplayMetrics().heightPixels - frame.bottom;
        // The first value seen, or any smaller one, becomes the baseline. The array's four slots
        // cover the Configuration orientation values 0 to 3.
        if (closedInsets[orientation] < 0 || inset < closedInsets[orientation]) {
            closedInsets[orientation] = inset;
        }
        // For example, a baseline of 126 and an inset of 1026 give a height of 900. Returning to
        // 126 gives 0, which is reported as closed.
        int height = inset - closedInsets[orientation];
        // Repeated layouts with no change are dropped, so each transition is reported once. The
        // initial -1 values make the first layout always report.
        if (height == lastHeight && orientation == lastOrientation) {
            return;
        }
        lastHeight = height;
        lastOrientation = orientation;
        // Without an observer the values are still recorded, so an observer set later hears only
        // the next change.
        if (observer != null) {
            observer.onKeyboardHeightChanged(orientation, height > 0, height);
        }
    }
}
