/*
 * Voice recording overlay that inflates its layout once at construction and then shows two values:
 * the elapsed time, formatted through RongDateUtil, and a cancel hint. The hint swaps between two
 * string resources depending on the flag passed to updateView.
 */
package com.valratra.im.uikit.internal.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.internal.utils.RongDateUtil;
import com.valratra.im.uikit.internal.utils.StringUtil;

public class VoiceInputView extends FrameLayout {

    private AppCompatTextView tvVoiceTime;
    private FrameLayout flVoiceCancel;
    private AppCompatTextView tvVoiceCancel;

    public VoiceInputView(@NonNull Context context) {
        this(context, null);
    }

    public VoiceInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceInputView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addView(onCreateView(context, attrs, this));
    }

    protected View onCreateView(@NonNull Context context, @Nullable AttributeSet attrs, ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.rc_input_voice_view, parent, false);
        tvVoiceTime = itemView.findViewById(R.id.tv_voice_time);
        flVoiceCancel = itemView.findViewById(R.id.fl_voice_cancel);
        tvVoiceCancel = itemView.findViewById(R.id.tv_voice_cancel);
        return itemView;
    }

    /**
     * True picks rc_release_cancel and false picks rc_slide_cancel; unlike notifyRecordTime, it
     * has no null check.
     */
    void updateView(boolean isCancel) {
        if (isCancel) {
            tvVoiceCancel.setText(StringUtil.getString(R.string.rc_release_cancel));
        } else {
            tvVoiceCancel.setText(StringUtil.getString(R.string.rc_slide_cancel));
        }
    }

    /**
     * The time is passed unchanged to getSightDuration, and the call is skipped if the label was
     * not found.
     */
    void notifyRecordTime(int time) {
        if(tvVoiceTime != null) {
            tvVoiceTime.setText(RongDateUtil.getSightDuration(time));
        }
    }

}
