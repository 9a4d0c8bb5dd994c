/*
 * Shows a bottom action bar for multi-message selection, with one button per MsgAction given to
 * the constructor. notifyStatus stores the current selection and enables or dims each button
 * through the action's filter. A click always runs the action's own onClick first.
 * DeleteMultiMsgAction then goes through a confirmation dialog before the external listener hears
 * of it, while any other action reaches the listener at once.
 */
package com.valratra.im.uikit.internal.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.chat.action.msg.multi.DeleteMultiMsgAction;
import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.interfaces.MsgAction;
import com.valratra.im.uikit.interfaces.OnActionClickListener;
import com.valratra.im.uikit.internal.ui.dialog.DeleteMessageDialog;
import com.valratra.im.uikit.internal.utils.ScreenUtil;

import java.util.List;

/**
 * Only the constructor that takes an action list builds buttons; the attribute-set constructors
 * leave messageMsgActions null, so initView inflates just the empty container.
 */
public class ChatSelectBottomView extends FrameLayout {
    private LinearLayout contentView;
    @Nullable
    private OnActionClickListener<MsgAction<List<UiMessage>>, List<UiMessage>> onMsgMultiActionListener;
    /**
     * Fixed at construction and read by both initView and notifyStatus; notifyStatus finds each
     * button by its action's simple class name.
     */
    private List<MsgAction<List<UiMessage>>> messageMsgActions;
    /**
     * Latest selection passed to notifyStatus and sent to every click; it is null until
     * notifyStatus has run once.
     */
    private List<UiMessage> selectUiMessage;

    public ChatSelectBottomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 最底操作
     *
     * @param context           上下文
     * @param messageMsgActions 操作消息的动作
     */
    public ChatSelectBottomView(@NonNull Context context,
                                @NonNull List<MsgAction<List<UiMessage>>> messageMsgActions) {
        // The field must be set before initView runs, since initView reads it to decide which
        // buttons to create.
        super(context, null);
        this.messageMsgActions = messageMsgActions;
        initView(LayoutInflater.from(context));
    }

    public ChatSelectBottomView(@NonNull Context context, @Nullable AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(LayoutInflater.from(context));
    }

    private void initView(@NonNull LayoutInflater inflater) {

        View rootLayout = inflater.inflate(R.layout.rc_view_chat_select_bottom, this, true);
        contentView = rootLayout.findViewById(R.id.ll_container);
        if (messageMsgActions != null) {
            for (int i = 0; i < messageMsgActions.size(); i++) {
                final MsgAction<List<UiMessage>> multiMsgAction = messageMsgActions.get(i);
                // Inflated with a null parent, so the container has no layout params until
                // contentView.addView creates LinearLayout params for it below.
                FrameLayout itemContainView = (FrameLayout) inflater.inflate(R.layout.rc_view_item_chat_select_bottom, null);
                final TextView itemView = itemContainView.findViewById(R.id.tv_opt);
                itemView.setText(multiMsgAction.obtainTitle(getContext()));
                itemView.setCompoundDrawablesWithIntrinsicBounds(null,
                        multiMsgAction.obtainDrawable(getContext()), null, null);
                itemView.setGravity(Gravity.CENTER_VERTICAL);
                //设置padding
                itemView.setPadding(ScreenUtil.dip2px(6),
                        ScreenUtil.dip2px(6),
                        ScreenUtil.dip2px(6),
                        ScreenUtil.dip2px(6));
                itemView.setCompoundDrawablePadding(ScreenUtil.dip2px(6));
                // The simple class name is the key notifyStatus uses with findViewWithTag, so two
                // actions of the same class both map to the first matching button.
                itemView.setTag(multiMsgAction.getClass().getSimpleName());
                // These params come from the FrameLayout inside the item layout, which is why the
                // cast is to FrameLayout.LayoutParams.
                FrameLayout.LayoutParams itemViewParams = (FrameLayout.LayoutParams) itemView.getLayoutParams();
                itemViewParams.gravity = Gravity.CENTER;
                itemView.setLayoutParams(itemViewParams);

                // The click reads selectUiMessage when it happens, so it always uses the list from
                // the most recent notifyStatus call.
                itemView.setOnClickListener(v -> {
                    // 不校验 由外面自行处理
                    multiMsgAction.onClick(itemView, selectUiMessage);
                    // For a delete, the listener is not called here; showDeleteView calls it only
                    // after the dialog's own action fires.
                    if (multiMsgAction instanceof DeleteMultiMsgAction) {
                        showDeleteView(selectUiMessage, multiMsgAction);
                    } else if (onMsgMultiActionListener != null) {
                        onMsgMultiActionListener.onActionClick(multiMsgAction, selectUiMessage);
                    }

                });
                contentView.addView(itemContainView);
                // The cast assumes ll_container is a LinearLayout. Weight 1 on every container
                // splits the free space equally, so three actions each get a third.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemContainView.getLayoutParams();
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                layoutParams.weight = 1;
                itemContainView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * 监听依赖自己消息集合点击回调的用户
     *
     * @param listener 用户回调接口
     */
    public void setMsgMultiActionListener(@NonNull OnActionClickListener<MsgAction<List<UiMessage>>, List<UiMessage>> listener) {
        this.onMsgMultiActionListener = listener;
    }

    /**
     * Android sends no click to a disabled view, so a button whose filter rejects the selection
     * can't be pressed until a later call enables it.
     */
    public void notifyStatus(@NonNull List<UiMessage> selectUiMessage) {
        this.selectUiMessage = selectUiMessage;
        if (messageMsgActions != null && contentView != null) {
            for (int i = 0; i < messageMsgActions.size(); i++) {
                MsgAction<List<UiMessage>> msgMultiAction = messageMsgActions.get(i);
                TextView textView = contentView.findViewWithTag(msgMultiAction.getClass().getSimpleName());
                if (textView != null) {
                    // 根据选中消息决定按钮是否可用
                    boolean isEnable = msgMultiAction.filter(selectUiMessage);
                    textView.setEnabled(isEnable);
                    // A disabled button is drawn at half opacity, and an enabled one at full.
                    textView.setAlpha(isEnable ? 1f : 0.5f);
                }
            }
        }
    }

    /**
     * The dialog is built with the selection current at click time. Its callback dismisses the
     * dialog first and then forwards the dialog's action with the field's value at confirm time,
     * not the list the dialog was given.
     */
    private void showDeleteView(List<UiMessage> uiMessages, MsgAction<List<UiMessage>> msgAction) {
        final DeleteMessageDialog deleteMessageDialog = new DeleteMessageDialog(uiMessages, msgAction);
        deleteMessageDialog.setActionClickListener((deleteAction, unused) -> {
            deleteMessageDialog.dismiss();
            if (onMsgMultiActionListener != null) {
                onMsgMultiActionListener.onActionClick(deleteAction, selectUiMessage);
            }
        });
        deleteMessageDialog.show(getContext());
    }
}
