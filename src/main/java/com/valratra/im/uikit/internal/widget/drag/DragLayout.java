package com.valratra.im.uikit.internal.widget.drag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valratra.im.uikit.interfaces.OnOperateChangeListener;

/**
 * Hold-to-talk button. Pressing it starts (STATE_START); sliding the finger into the will-cancel
 * x range reports STATE_WILL_CANCEL and sliding back out reports STATE_DRAGGING; sliding into the
 * auto-cancel x range cancels at once. Releasing cancels inside the will-cancel range and
 * otherwise sends (STATE_RELEASE). Every end (STATE_CANCEL or STATE_RELEASE) is followed by
 * STATE_IDLE. The ranges are screen x coordinates (raw x).
 */
public class DragLayout extends FrameLayout {
    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_START = 2;
    public static final int STATE_WILL_CANCEL = 3;
    public static final int STATE_CANCEL = 4;
    public static final int STATE_RELEASE = 5;

    private int state = STATE_IDLE;
    @Nullable private OnOperateChangeListener<Integer> onStateChangeListener;
    @Nullable private Pair<Integer, Integer> slideAutoCancelX;
    @Nullable private Pair<Integer, Integer> slideWillCancelX;

    public DragLayout(@NonNull Context context) {
        this(context, null);
    }

    public DragLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnStateChangeListener(@Nullable OnOperateChangeListener<Integer> listener) {
        onStateChangeListener = listener;
    }

    public void setSlideAutoCancelX(@Nullable Pair<Integer, Integer> range) {
        slideAutoCancelX = range;
    }

    public void setSlideWillCancelX(@Nullable Pair<Integer, Integer> range) {
        slideWillCancelX = range;
    }

    /**
     * Ends a running hold as if the finger were lifted where it is; the rest of that gesture is
     * ignored.
     */
    public void stop() {
        if (isHolding()) {
            end(state == STATE_WILL_CANCEL ? STATE_CANCEL : STATE_RELEASE);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                changeState(STATE_START);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isHolding()) {
                    break;
                }
                float x = event.getRawX();
                if (contains(slideAutoCancelX, x)) {
                    end(STATE_CANCEL);
                } else if (contains(slideWillCancelX, x)) {
                    if (state != STATE_WILL_CANCEL) {
                        changeState(STATE_WILL_CANCEL);
                    }
                } else if (state == STATE_WILL_CANCEL) {
                    changeState(STATE_DRAGGING);
                }
                break;
            case MotionEvent.ACTION_UP:
                stop();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (isHolding()) {
                    end(STATE_CANCEL);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private boolean isHolding() {
        return state == STATE_START || state == STATE_DRAGGING || state == STATE_WILL_CANCEL;
    }

    private static boolean contains(@Nullable Pair<Integer, Integer> range, float x) {
        return range != null && x >= range.first && x <= range.second;
    }

    private void end(int endState) {
        changeState(endState);
        changeState(STATE_IDLE);
    }

    private void changeState(int newState) {
        state = newState;
        if (onStateChangeListener != null) {
            onStateChangeListener.onOperateChange(newState);
        }
    }
}
