package com.valratra.im.uikit.internal.widget.drag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Bottom panel holder: open() slides its first child up from below, close() slides it down and
 * hides this layout. Dragging the child down while it is scrolled to its top moves it with the
 * finger; released past a third of its height it closes, otherwise it springs back.
 */
public class SmartDragLayout extends FrameLayout {
    private static final long ANIMATION_DURATION = 250;

    private final int touchSlop;
    private boolean isOpen;
    private boolean pendingOpen;
    private boolean dragging;
    private float downY;
    private float lastY;

    public SmartDragLayout(@NonNull Context context) {
        this(context, null);
    }

    public SmartDragLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void open() {
        if (isOpen) {
            return;
        }
        isOpen = true;
        setVisibility(VISIBLE);
        View content = getContent();
        if (content == null) {
            return;
        }
        if (content.getHeight() == 0) {
            // Not laid out yet: the slide starts from onLayout, when the height is known.
            pendingOpen = true;
            return;
        }
        slideIn(content);
    }

    public void close() {
        isOpen = false;
        pendingOpen = false;
        View content = getContent();
        if (content == null) {
            setVisibility(GONE);
            return;
        }
        content.animate().cancel();
        content.animate()
                .translationY(content.getHeight())
                .setDuration(ANIMATION_DURATION)
                .withEndAction(() -> {
                    if (!isOpen) {
                        setVisibility(GONE);
                    }
                })
                .start();
    }

    @Nullable
    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private void slideIn(View content) {
        content.animate().cancel();
        if (content.getTranslationY() == 0) {
            content.setTranslationY(content.getHeight());
        }
        content.animate().translationY(0).setDuration(ANIMATION_DURATION).start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View content = getContent();
        if (pendingOpen && content != null && content.getHeight() > 0) {
            pendingOpen = false;
            slideIn(content);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = getContent();
        if (content == null || !isOpen) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop && !content.canScrollVertically(-1)) {
                    dragging = true;
                    lastY = ev.getY();
                    content.animate().cancel();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = getContent();
        if (!dragging || content == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationY(Math.max(0, content.getTranslationY() + event.getY() - lastY));
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (content.getTranslationY() > content.getHeight() / 3F) {
                    close();
                } else {
                    content.animate().translationY(0).setDuration(ANIMATION_DURATION).start();
                }
                break;
            default:
                break;
        }
        return true;
    }
}
