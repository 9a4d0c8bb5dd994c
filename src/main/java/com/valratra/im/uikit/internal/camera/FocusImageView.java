/*
 * Draws a square focus frame and runs its own hide timer on the view's main thread. startFocus
 * places the frame and shows it in white, onFocusSuccess or onFocusFailed recolour it and schedule
 * the hide, and onDraw strokes the frame just inside the view's bounds. The one hide Runnable is
 * removed before every new schedule, so at most one hide is pending at a time.
 */
package com.valratra.im.uikit.internal.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Tap-to-focus mark over the camera preview: a square frame the size of this view, white while
 * focusing, green or red when focusing ends, hidden a second later. It moves itself to the touch
 * point, so its parent must share the preview's coordinates (the preview at the parent's top-left).
 */
public class FocusImageView extends View {
    private static final long HIDE_DELAY = 1000;
    private static final int COLOR_FOCUSING = Color.WHITE;
    private static final int COLOR_SUCCESS = Color.GREEN;
    private static final int COLOR_FAILED = Color.RED;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A single instance, so removeCallbacks can cancel a hide that was posted earlier.
     */
    private final Runnable hideRunnable = () -> setVisibility(INVISIBLE);

    public FocusImageView(@NonNull Context context) {
        this(context, null);
    }

    public FocusImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // A 2 dp stroke, for example 6 px at density 3.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        // Invisible rather than gone, so it is laid out and its size is known at the first tap.
        setVisibility(INVISIBLE);
    }

    /**
     * Shows the mark centred on (x, y), kept inside a preview of width × height; all in pixels of
     * the preview.
     */
    public void startFocus(float x, float y, float width, float height) {
        // Cancels any pending hide, so a tap soon after a finished focus does not vanish when the
        // old timer fires.
        removeCallbacks(hideRunnable);
        float halfWidth = getWidth() / 2F;
        float halfHeight = getHeight() / 2F;
        // Clamps the centre to the range from halfWidth to width minus halfWidth, then turns it
        // into a left edge. With a 100 px view and a 1080 px preview, a tap at x 30 gives centre
        // 50 and setX(0), while a tap at 1070 gives 1030 and setX(980).
        setX(Math.max(halfWidth, Math.min(x, width - halfWidth)) - halfWidth);
        setY(Math.max(halfHeight, Math.min(y, height - halfHeight)) - halfHeight);
        paint.setColor(COLOR_FOCUSING);
        setVisibility(VISIBLE);
        invalidate();
    }

    public void onFocusSuccess() {
        endFocus(COLOR_SUCCESS);
    }

    public void onFocusFailed() {
        endFocus(COLOR_FAILED);
    }

    private void endFocus(int color) {
        paint.setColor(color);
        invalidate();
        // Removing before posting means repeated end calls leave only the latest one-second hide.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, HIDE_DELAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so insetting by half its width keeps the whole frame
        // inside the view. A 6 px stroke, for example, is inset 3 px.
        float inset = paint.getStrokeWidth() / 2;
        canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, paint);
    }
}
