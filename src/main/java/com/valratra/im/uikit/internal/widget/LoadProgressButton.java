package com.valratra.im.uikit.internal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.valratra.im.uikit.R;

/**
 * Round download/upload button. Idle shows a down arrow (a tap calls onIdleButtonClick);
 * indeterminate spins; determinate fills a ring by the progress around a stop square; while either
 * runs a tap calls onCancelButtonClick. Finished shows a full ring and ignores taps.
 */
public class LoadProgressButton extends View {
    private static final int STATE_IDLE = 0;
    private static final int STATE_INDETERMINATE = 1;
    private static final int STATE_DETERMINATE = 2;
    private static final int STATE_FINISH = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float strokeWidth;
    private final int trackColor;
    private final int progressColor;
    private int state = STATE_IDLE;
    private int progress;
    @Nullable private OnClickListener clickListener;

    public LoadProgressButton(@NonNull Context context) {
        this(context, null);
    }

    public LoadProgressButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = 2 * getResources().getDisplayMetrics().density;
        trackColor = ContextCompat.getColor(context, R.color.color_theme_3);
        progressColor = ContextCompat.getColor(context, R.color.color_theme_1);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        setClickable(true);
    }

    public void setIdle() {
        setState(STATE_IDLE);
    }

    public void setIndeterminate() {
        setState(STATE_INDETERMINATE);
    }

    public void setDeterminate() {
        setState(STATE_DETERMINATE);
    }

    public void setFinish() {
        progress = 100;
        setState(STATE_FINISH);
    }

    /**
     * @param progress 0 to 100
     */
    public void setCurrentProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setOnClickListener(@Nullable OnClickListener listener) {
        clickListener = listener;
    }

    private void setState(int state) {
        this.state = state;
        invalidate();
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (clickListener == null) {
            return handled;
        }
        if (state == STATE_IDLE) {
            clickListener.onIdleButtonClick(this);
        } else if (state == STATE_INDETERMINATE || state == STATE_DETERMINATE) {
            clickListener.onCancelButtonClick(this);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2F;
        float cy = getHeight() / 2F;
        float radius = Math.min(cx, cy) - strokeWidth;
        if (radius <= 0) {
            return;
        }
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(state == STATE_FINISH ? progressColor : trackColor);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(progressColor);
        switch (state) {
            case STATE_IDLE:
                float half = radius / 2;
                canvas.drawLine(cx, cy - half, cx, cy + half, paint);
                canvas.drawLine(cx - half * 0.7F, cy + half * 0.3F, cx, cy + half, paint);
                canvas.drawLine(cx + half * 0.7F, cy + half * 0.3F, cx, cy + half, paint);
                break;
            case STATE_INDETERMINATE:
                float start = (SystemClock.uptimeMillis() % 1000) * 0.36F;
                canvas.drawArc(oval, start, 90, false, paint);
                postInvalidateOnAnimation();
                break;
            case STATE_DETERMINATE:
                canvas.drawArc(oval, -90, 360F * progress / 100, false, paint);
                float side = radius / 3;
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(cx - side, cy - side, cx + side, cy + side, paint);
                break;
            default:
                break;
        }
    }

    /**
     * Taps by state; implement the ones you need.
     */
    public interface OnClickListener {
        default void onIdleButtonClick(View view) {
        }

        default void onCancelButtonClick(View view) {
        }
    }
}
