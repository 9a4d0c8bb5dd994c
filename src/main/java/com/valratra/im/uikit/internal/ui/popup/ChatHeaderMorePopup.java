/*
 * Drop-down menu for the chat page header that lists the chat actions flagged for the more window.
 * Each flagged action becomes a text row with its title and left drawable. A mute action is first
 * given the conversation's current push notification level, before its title and drawable are
 * read. Tapping a row only reports the action to the base popup's listener; this popup never calls
 * the action's own onClick.
 */
package com.valratra.im.uikit.internal.ui.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.chat.action.chat.MuteChatAction;
import com.valratra.im.uikit.interfaces.ChatAction;
import com.valratra.im.uikit.internal.utils.ScreenUtil;

import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.model.ConversationIdentifier;

import java.util.List;

/**
 * 会话页标题栏更多弹窗
 *
 */
public class ChatHeaderMorePopup extends BasePopupView<ChatAction<ConversationIdentifier>> {

    private final List<ChatAction<ConversationIdentifier>> chatActions;
    private IRongCoreEnum.PushNotificationLevel notificationLevel;

    public ChatHeaderMorePopup(Context context, List<ChatAction<ConversationIdentifier>> chatActions, IRongCoreEnum.PushNotificationLevel notificationLevel) {
        super(context);
        this.chatActions = chatActions;
        this.notificationLevel = notificationLevel;
        // Rebuilds the content now that the fields are set; the view built during super(context)
        // saw a null list and has no rows.
        setContentView(obtainView(context));
    }

    @Override
    protected View obtainView(Context context) {
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.rc_view_header_chat_popup, null);
        if (chatActions == null) {
            return contentView;
        }
        for (int i = 0; i < chatActions.size(); i++) {
            ChatAction<ConversationIdentifier> chatAction = chatActions.get(i);
            // Actions not flagged for the more window are skipped, so the popup has no rows if
            // none is flagged.
            if (chatAction.isLocationMoreWindow()) {
                if (chatAction instanceof MuteChatAction) {
                    MuteChatAction muteChatAction = (MuteChatAction) chatAction;
                    muteChatAction.notifyNotificationLevel(notificationLevel);
                }
                TextView itemView = (TextView) View.inflate(context, R.layout.rc_view_message_item_action, null);
                // Title and drawable are requested with null data, since this popup holds no
                // conversation identifier.
                itemView.setText(chatAction.obtainTitle(context, null));
                itemView.setCompoundDrawablesWithIntrinsicBounds(chatAction.obtainDrawable(context, null), null, null, null);
                itemView.setGravity(Gravity.CENTER_VERTICAL);
                // Sizes in dp: 19 left padding, 16 icon gap, and a row height of 46.
                itemView.setPadding(ScreenUtil.dip2px(19), 0, 0, 0);
                itemView.setCompoundDrawablePadding(ScreenUtil.dip2px(16));
                itemView.setHeight(ScreenUtil.dip2px(46));
                itemView.setOnClickListener(v -> {
                    if (onActionClickListener != null) {
                        onActionClickListener.onActionClick(chatAction, null);
                    }
                });
                contentView.addView(itemView);
            }
        }
        return contentView;
    }
}
