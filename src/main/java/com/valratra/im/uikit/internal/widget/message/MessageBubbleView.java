package com.valratra.im.uikit.internal.widget.message;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.valratra.im.uikit.R;

/**
 * Floating pill over the message list with a message count (new below, unread or @ above). Hidden
 * at 0; counts over 99 show as "99+".
 */
public class MessageBubbleView extends AppCompatTextView {
    private static final int MAX_COUNT = 99;

    public MessageBubbleView(@NonNull Context context) {
        this(context, null);
    }

    public MessageBubbleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(ContextCompat.getColor(context, R.color.color_theme_1));
        background.setCornerRadius(16 * density);
        setBackground(background);
        setGravity(Gravity.CENTER);
        setMinWidth((int) (32 * density));
        setPadding((int) (12 * density), (int) (6 * density), (int) (12 * density), (int) (6 * density));
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
    }

    public void setUnReadCount(int count) {
        if (count <= 0) {
            setVisibility(GONE);
            return;
        }
        setText(count > MAX_COUNT ? MAX_COUNT + "+" : String.valueOf(count));
        setVisibility(VISIBLE);
    }
}
