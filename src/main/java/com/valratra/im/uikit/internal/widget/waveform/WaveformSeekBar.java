/*
 * Draws a row of rounded bars from an int sample array, coloured by how far playback has got. Each
 * bar shows the peak of its share of the sample. Every setter stores its value and calls
 * invalidate, so onDraw rebuilds the whole layout from the current fields on each frame and
 * nothing is cached between draws. Bar width, gap and minimum height are fixed in pixels at
 * construction.
 */
package com.valratra.im.uikit.internal.widget.waveform;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Voice waveform: one bar per slice of the sample (the slice's peak, scaled to maxValue), centred
 * vertically. Bars left of the progress (0–100 % of the width) take the progress colour.
 */
public class WaveformSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    /**
     * Bar width, gap and minimum height are each 2 dp, converted to pixels once from the display
     * density. At density 3 each is 6 px.
     */
    private final float barWidth;
    private final float barGap;
    private final float minBarHeight;
    @Nullable private int[] sample;
    /**
     * A peak at or above this fills the full height. Zero or below makes onDraw draw nothing.
     */
    private int maxValue = 100;
    /**
     * A percent of the content width, not clamped. Values past 100 colour every bar, and values
     * below 0 colour none.
     */
    private float progress;
    @ColorInt private int waveProgressColor = Color.WHITE;
    @ColorInt private int waveBackgroundColor = Color.LTGRAY;

    public WaveformSeekBar(@NonNull Context context) {
        this(context, null);
    }

    public WaveformSeekBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        barWidth = 2 * density;
        barGap = 2 * density;
        minBarHeight = 2 * density;
    }

    public void setWaveProgressColor(@ColorInt int color) {
        waveProgressColor = color;
        invalidate();
    }

    public void setWaveBackgroundColor(@ColorInt int color) {
        waveBackgroundColor = color;
        invalidate();
    }

    /**
     * @param percent played part, 0 to 100
     */
    public void setProgress(float percent) {
        progress = percent;
        invalidate();
    }

    public void setSample(@Nullable int[] sample) {
        this.sample = sample;
        invalidate();
    }

    /**
     * @param maxValue the sample value that fills the whole height
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // There is nothing to draw without samples. A non-positive maxValue is excluded because
        // the height scaling divides by it.
        if (sample == null || sample.length == 0 || maxValue <= 0) {
            return;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Counts how many bars fit, allowing one gap fewer than bars. With 100 px of width and a 6
        // px bar plus 6 px gap, (100 + 6) / 12 gives 8 bars. A width under one bar gives 0 bars,
        // so the loop draws nothing.
        int bars = (int) ((width + barGap) / (barWidth + barGap));
        float progressX = getPaddingLeft() + width * progress / 100F;
        float centerY = getPaddingTop() + height / 2F;
        for (int i = 0; i < bars; i++) {
            // Bar i covers samples [from, to), splitting the array by integer division. With 10
            // samples over 25 bars, bars 0, 1 and 2 all show sample 0, because to is forced to at
            // least from + 1. So when bars outnumber samples, samples repeat and no bar is left
            // empty.
            int from = i * sample.length / bars;
            int to = Math.max(from + 1, (i + 1) * sample.length / bars);
            // The peak starts at 0, so negative sample values count as silence.
            int peak = 0;
            for (int j = from; j < to; j++) {
                peak = Math.max(peak, sample[j]);
            }
            // The peak is clamped to maxValue so no bar exceeds the height. It is floored at
            // minBarHeight so silent slices still show a stub. With a height of 60 px, maxValue
            // 100 and a peak of 50, the bar is 30 px.
            float barHeight = Math.max(minBarHeight, height * Math.min(peak, maxValue) / maxValue);
            float left = getPaddingLeft() + i * (barWidth + barGap);
            bar.set(left, centerY - barHeight / 2, left + barWidth, centerY + barHeight / 2);
            // A bar takes the progress colour when its centre lies left of the progress position,
            // so no bar is ever split between two colours.
            paint.setColor(left + barWidth / 2 < progressX ? waveProgressColor : waveBackgroundColor);
            // A corner radius of half the bar width rounds both ends fully.
            canvas.drawRoundRect(bar, barWidth / 2, barWidth / 2, paint);
        }
    }
}
