/*
 * Shows the selection-mode header: notifyStatus writes the count of checked messages as text, and
 * the cancel button forwards its click to a listener that can be set or replaced at any time.
 */
package com.valratra.im.uikit.internal.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.valratra.im.uikit.R;

public class ChatSelectHeaderView extends FrameLayout {

    @Nullable
    private AppCompatTextView tvCheckedNum;
    @Nullable
    private View.OnClickListener onCancelClickListener;

    public ChatSelectHeaderView(@NonNull Context context) {
        this(context, null);
    }

    public ChatSelectHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatSelectHeaderView(@NonNull Context context, @Nullable AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(LayoutInflater.from(context));
    }

    private void initView(@NonNull LayoutInflater inflater) {
        View rootLayout = inflater.inflate(R.layout.rc_view_chat_select_header, this, true);
        tvCheckedNum = rootLayout.findViewById(R.id.tv_checked_num);
        // The listener field is read at click time, so a listener set after inflation still works,
        // and a click with no listener does nothing.
        rootLayout.findViewById(R.id.btn_cancel).setOnClickListener((v) -> {
            if (onCancelClickListener != null) {
                onCancelClickListener.onClick(v);
            }
        });
    }

    /**
     * The number is shown as plain digits, so 3 appears as "3" with no other text.
     */
    public void notifyStatus(int checkedNum) {
        if (tvCheckedNum != null) {
            tvCheckedNum.setText(String.valueOf(checkedNum));
        }
    }

    public void setOnCancelClickListener(@Nullable View.OnClickListener listener) {
        this.onCancelClickListener = listener;
    }
}
