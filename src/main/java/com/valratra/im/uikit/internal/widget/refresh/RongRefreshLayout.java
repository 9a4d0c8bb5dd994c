package com.valratra.im.uikit.internal.widget.refresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.internal.widget.refresh.api.RefreshLayout;
import com.valratra.im.uikit.internal.widget.refresh.listener.OnLoadMoreListener;
import com.valratra.im.uikit.internal.widget.refresh.listener.OnRefreshListener;

/**
 * Wraps one scrolling child (the first one). Pulling it down while it is at its top, or up while
 * it is at its end, moves it by half the finger's distance; released past TRIGGER_DP it stays
 * open with a spinner and calls onRefresh / onLoadMore until finishRefresh / finishLoadMore. With
 * auto load more, the child scrolling to its end starts a load-more by itself.
 */
public class RongRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final int STATE_NONE = 0;
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_LOADING = 2;
    private static final float DRAG_RATE = 0.5F;
    private static final int TRIGGER_DP = 60;
    private static final long ANIMATION_DURATION = 250;

    private final int touchSlop;
    private final float density;
    private final int triggerDistance;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean enableAutoLoadMore = true;
    @Nullable private OnRefreshListener refreshListener;
    @Nullable private OnLoadMoreListener loadMoreListener;

    private int state = STATE_NONE;
    /** Translation of the child: above 0 pulled down, below 0 pulled up. */
    private float offset;
    private boolean dragging;
    private boolean pullDown;
    private float downY;
    private float lastY;
    private boolean couldScrollDown;
    @Nullable private ValueAnimator animator;

    private final ViewTreeObserver.OnScrollChangedListener scrollWatcher = this::onContentScrolled;

    public RongRefreshLayout(@NonNull Context context) {
        this(context, null);
    }

    public RongRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        density = getResources().getDisplayMetrics().density;
        triggerDistance = (int) (TRIGGER_DP * density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(ContextCompat.getColor(context, R.color.color_theme_1));
        setWillNotDraw(false);
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadMore(boolean enable) {
        enableLoadMore = enable;
    }

    public void setEnableAutoLoadMore(boolean enable) {
        enableAutoLoadMore = enable;
    }

    public void setOnRefreshListener(@Nullable OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(@Nullable OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public void finishRefresh() {
        if (state == STATE_REFRESHING) {
            state = STATE_NONE;
            animateTo(0);
        }
    }

    @Override
    public void finishLoadMore() {
        if (state == STATE_LOADING) {
            state = STATE_NONE;
            animateTo(0);
        }
    }

    @Nullable
    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = getContent();
        if (content == null || state != STATE_NONE) {
            return super.dispatchTouchEvent(ev);
        }
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    float next = offset + (y - lastY) * DRAG_RATE;
                    setOffset(pullDown ? Math.max(0, next) : Math.min(0, next));
                    lastY = y;
                    return true;
                }
                float dy = y - downY;
                boolean down = dy > touchSlop && enableRefresh && !content.canScrollVertically(-1);
                boolean up = -dy > touchSlop && enableLoadMore && !content.canScrollVertically(1);
                if (down || up) {
                    // The pull takes over the gesture: the child gets a cancel and no more events.
                    dragging = true;
                    pullDown = down;
                    lastY = y;
                    if (animator != null) {
                        animator.cancel();
                    }
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                // While the child still scrolls this way the pull distance counts from here.
                if (content.canScrollVertically(dy > 0 ? -1 : 1)) {
                    downY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void release() {
        if (pullDown && offset >= triggerDistance) {
            startRefresh();
        } else if (!pullDown && -offset >= triggerDistance) {
            startLoadMore();
        } else {
            animateTo(0);
        }
    }

    private void startRefresh() {
        state = STATE_REFRESHING;
        animateTo(triggerDistance);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        state = STATE_LOADING;
        animateTo(-triggerDistance);
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
    }

    /**
     * Auto load more: fires when the child goes from "can scroll further down" to "at its end".
     */
    private void onContentScrolled() {
        View content = getContent();
        if (content == null) {
            return;
        }
        boolean canScrollDown = content.canScrollVertically(1);
        if (couldScrollDown && !canScrollDown && enableAutoLoadMore && enableLoadMore
                && state == STATE_NONE && !dragging) {
            startLoadMore();
        }
        couldScrollDown = canScrollDown;
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(animation -> setOffset((float) animation.getAnimatedValue()));
        animator.start();
    }

    private void setOffset(float value) {
        offset = value;
        View content = getContent();
        if (content != null) {
            content.setTranslationY(value);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (offset == 0) {
            return;
        }
        // A ring in the uncovered strip: it closes as the pull nears the trigger and spins while
        // refreshing or loading.
        float radius = Math.min(Math.abs(offset) / 2, 10 * density);
        float cx = getWidth() / 2F;
        float cy = offset > 0 ? offset / 2 : getHeight() + offset / 2;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        if (state == STATE_NONE) {
            float sweep = Math.min(1F, Math.abs(offset) / triggerDistance) * 300;
            canvas.drawArc(arcRect, -90, sweep, false, paint);
        } else {
            float start = (SystemClock.uptimeMillis() % 1000) * 0.36F;
            canvas.drawArc(arcRect, start, 270, false, paint);
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollWatcher);
        super.onDetachedFromWindow();
    }
}
