/*
 * Builds the bottom bar shown while messages are multi-selected and relays its action clicks to a
 * host listener. onCreateView creates the default actions, lets the beforeCreateMultiMsgActionView
 * hook change them and hands the result to ChatSelectBottomView. The host keeps the bar in step
 * with the selection by calling notifyStatus with the currently selected messages. Before
 * onCreateView runs, that call does nothing.
 */
package com.valratra.im.uikit.chat.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valratra.im.uikit.base.BaseComponent;
import com.valratra.im.uikit.chat.action.msg.multi.DeleteMultiMsgAction;
import com.valratra.im.uikit.chat.action.msg.multi.ForwardCombineMultiMsgAction;
import com.valratra.im.uikit.chat.action.msg.multi.ForwardStepMultiMsgAction;
import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.interfaces.MsgAction;
import com.valratra.im.uikit.interfaces.OnActionClickListener;
import com.valratra.im.uikit.internal.ui.ChatSelectBottomView;

import java.util.ArrayList;
import java.util.List;

public class ChatSelectBottomComponent extends BaseComponent {

    @Nullable private ChatSelectBottomView chatSelectBottomView;

    @Nullable
    private OnActionClickListener<MsgAction<List<UiMessage>>, List<UiMessage>>
            onMultiMsgActionListener;

    public ChatSelectBottomComponent(Context context) {
        super(context);
    }

    public ChatSelectBottomComponent(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View onCreateView(
            @NonNull Context context,
            @NonNull LayoutInflater layoutInflater,
            @NonNull ViewGroup viewGroup,
            @Nullable AttributeSet attrs) {
        List<MsgAction<List<UiMessage>>> messageMsgActions =
                beforeCreateMultiMsgActionView(initItemAction());
        chatSelectBottomView = new ChatSelectBottomView(context, messageMsgActions);
        chatSelectBottomView.setMsgMultiActionListener(
                (multiMsgAction, selectUiMessages) -> {
                    // The listener field is read on each click, so a listener set after
                    // onCreateView still receives clicks. With none set, clicks are dropped.
                    if (onMultiMsgActionListener != null) {
                        onMultiMsgActionListener.onActionClick(multiMsgAction, selectUiMessages);
                    }
                });
        return chatSelectBottomView;
    }

    public void setMultiMsgActionListener(
            @NonNull
                    OnActionClickListener<MsgAction<List<UiMessage>>, List<UiMessage>>
                            onMultiMsgActionListener) {
        this.onMultiMsgActionListener = onMultiMsgActionListener;
    }

    public void notifyStatus(@NonNull List<UiMessage> selectUiMessage) {
        if (chatSelectBottomView != null) {
            chatSelectBottomView.notifyStatus(selectUiMessage);
        }
    }

    /**
     * Subclasses can override this to change which actions appear or their order. The default
     * keeps the list as initItemAction built it.
     */
    protected List<MsgAction<List<UiMessage>>> beforeCreateMultiMsgActionView(
            List<MsgAction<List<UiMessage>>> msgActions) {
        return msgActions;
    }

    private List<MsgAction<List<UiMessage>>> initItemAction() {
        List<MsgAction<List<UiMessage>>> msgActions = new ArrayList<>();
        // The order here is the order passed to the view: one-by-one forward, combined forward,
        // then delete.
        msgActions.add(new ForwardStepMultiMsgAction());
        msgActions.add(new ForwardCombineMultiMsgAction());
        msgActions.add(new DeleteMultiMsgAction());
        return msgActions;
    }
}
