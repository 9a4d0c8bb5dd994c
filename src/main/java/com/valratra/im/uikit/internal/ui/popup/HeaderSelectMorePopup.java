/*
 * Header popup for multi-select in a conversation list that lists the chat actions flagged for the
 * more window. Each row's title and drawable are computed from the selected conversations. A tap
 * runs the action on those conversations, then reports it to the base popup's listener.
 */
package com.valratra.im.uikit.internal.ui.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.interfaces.ChatAction;
import com.valratra.im.uikit.internal.utils.ScreenUtil;

import io.rong.imlib.model.Conversation;

import java.util.List;

/**
 * 多选pop view
 *
 */
public class HeaderSelectMorePopup extends BasePopupView<ChatAction<List<Conversation>>> {

    private final List<ChatAction<List<Conversation>>> chatActions;
    /**
     * The selected conversations, held by reference and passed to each action's title, drawable
     * and click calls.
     */
    private final List<Conversation> conversations;

    /**
     * 消息会话列表
     *
     * @param context
     * @param chatActions
     * @param conversations
     */
    public HeaderSelectMorePopup(Context context, List<ChatAction<List<Conversation>>> chatActions, List<Conversation> conversations) {
        super(context);
        this.chatActions = chatActions;
        this.conversations = conversations;
        // Builds the real rows now; the view made during super(context) saw null fields and is
        // replaced.
        setContentView(obtainView(context));
    }

    @Override
    protected View obtainView(Context context) {
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.rc_view_header_chat_popup, null);
        if (chatActions == null) {
            return contentView;
        }
        for (int i = 0; i < chatActions.size(); i++) {
            final ChatAction<List<Conversation>> chatAction = chatActions.get(i);
            if (chatAction.isLocationMoreWindow()) {
                TextView itemView = (TextView) View.inflate(context, R.layout.rc_view_message_item_action, null);
                itemView.setText(chatAction.obtainTitle(context, conversations));
                itemView.setCompoundDrawablesWithIntrinsicBounds(chatAction.obtainDrawable(context, conversations), null, null, null);
                itemView.setGravity(Gravity.CENTER_VERTICAL);
                // Sizes in dp: 19 left padding, 16 icon gap, and a row height of 46, the same as
                // the chat header popup.
                itemView.setPadding(ScreenUtil.dip2px(19), 0, 0, 0);
                itemView.setCompoundDrawablePadding(ScreenUtil.dip2px(16));
                itemView.setHeight(ScreenUtil.dip2px(46));
                itemView.setOnClickListener(v -> {
                    // The action acts on the conversations first; the listener then receives only
                    // the action, with null as its second argument.
                    chatAction.onClick(conversations);
                    if (onActionClickListener != null) {
                        //popup 暂不传
                        onActionClickListener.onActionClick(chatAction, null);
                    }
                });
                contentView.addView(itemView);
            }
        }
        return contentView;
    }
}
