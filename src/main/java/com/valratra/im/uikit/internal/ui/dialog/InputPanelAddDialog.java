/*
 * Bottom dialog listing the input panel's extra actions, with one text row per InputMoreAction and
 * a cancel button that dismisses it. Each row shows the action's title with its drawable on the
 * left. A tap first runs the action's own onClick with the row view, then reports the action to
 * the base dialog's listener.
 */
package com.valratra.im.uikit.internal.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.interfaces.InputMoreAction;
import com.valratra.im.uikit.internal.utils.ScreenUtil;

import java.util.List;

public class InputPanelAddDialog extends BaseDialog<InputMoreAction> {
    private final List<InputMoreAction> inputMoreActionList;

    public InputPanelAddDialog(@NonNull List<InputMoreAction> inputMoreActionList) {
        this.inputMoreActionList = inputMoreActionList;
    }

    @NonNull
    @Override
    protected View obtainView(Context context, @NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.rc_view_input_add_popup, null);
        // With a null list the bare layout is returned with no rows and no cancel handler.
        if (inputMoreActionList == null) {
            return contentView;
        }
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            dismiss();
        });
        LinearLayout llContainer = contentView.findViewById(R.id.ll_container);
        // Rows are added in list order, so the list's order is the on-screen order from top to
        // bottom.
        for (int i = 0; i < inputMoreActionList.size(); i++) {
            final InputMoreAction inputMoreAction = inputMoreActionList.get(i);
            final TextView itemView = (TextView) View.inflate(context, R.layout.rc_view_item_input_add, null);
            itemView.setText(inputMoreAction.obtainTitle(context));
            itemView.setCompoundDrawablesWithIntrinsicBounds(inputMoreAction.obtainDrawable(context), null, null, null);
            itemView.setGravity(Gravity.CENTER_VERTICAL);
            // Sizes are in dp and converted to pixels: 28 left padding, 16 between icon and text,
            // and a row height of 67.
            itemView.setPadding(ScreenUtil.dip2px(28), 0, 0, 0);
            itemView.setCompoundDrawablePadding(ScreenUtil.dip2px(16));
            itemView.setHeight(ScreenUtil.dip2px(67));
            itemView.setOnClickListener(v -> {
                // The action runs before the listener is told, so a listener that dismisses the
                // dialog does so after the action's own handling.
                inputMoreAction.onClick(itemView);
                if (onActionClickListener != null) {
                    onActionClickListener.onActionClick(inputMoreAction, null);
                }
            });
            llContainer.addView(itemView);
        }
        return contentView;
    }
}
