/*
 * Bottom dialog that offers delete-for-self, delete-for-all and cancel for a set of selected
 * messages. Delete-for-self reports the action passed to the constructor to the base dialog's
 * click listener. Delete-for-all reports a new DeleteAllMsgAction, and that button and its divider
 * appear only when MessageUtil.canRecall accepts the messages. Cancel just dismisses; neither
 * delete button dismisses the dialog itself, so closing it is left to the listener.
 */
package com.valratra.im.uikit.internal.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.interfaces.MsgAction;
import com.valratra.im.uikit.internal.utils.MessageUtil;

import java.util.List;

/**
 * 删除消息Dialog
 *
 */
public class DeleteMessageDialog extends BaseDialog<MsgAction> {
    /**
     * The messages being deleted; read only to decide whether delete-for-all may be offered.
     */
    private final List<UiMessage> uiMessages;
    private final MsgAction msgAction;

    public DeleteMessageDialog(@NonNull List<UiMessage> uiMessages, @NonNull MsgAction msgAction) {
        this.uiMessages = uiMessages;
        this.msgAction = msgAction;
    }

    @NonNull
    @Override
    protected View obtainView(Context context, @NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.rc_view_delete_message, null);
        // Reports the caller's action unchanged, so the listener can tell self-deletion apart from
        // the DeleteAllMsgAction sent by the other button.
        contentView.findViewById(R.id.tv_delete_for_self).setOnClickListener(v -> {
            if (onActionClickListener != null) {
                onActionClickListener.onActionClick(msgAction, null);
            }
        });
        // 可以撤回时，才显示"为所有人删除"
        boolean canRecall = MessageUtil.canRecall(MessageUtil.obtainMessageFromUiMessage(uiMessages));
        View tvDeleteForAll = contentView.findViewById(R.id.tv_delete_for_all);
        tvDeleteForAll.setVisibility(canRecall ? View.VISIBLE : View.GONE);
        contentView.findViewById(R.id.view_divider).setVisibility(canRecall ? View.VISIBLE : View.GONE);
        if (canRecall) {
            tvDeleteForAll.setOnClickListener(v -> {
                if (onActionClickListener != null) {
                    onActionClickListener.onActionClick(new DeleteAllMsgAction(), null);
                }
            });
        }
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            dismiss();
        });
        return contentView;
    }

}
