/*
 * Builds the chat screen's top bar as a ChatHeaderView and relays its back and action clicks to
 * listeners the host sets. onCreateView builds the default action list and passes it through the
 * beforeCreateChatActionView hook. It then creates the view from the result and wires the click
 * relays. Until that has run, the add, remove, addChatData and notify methods do nothing because
 * the view is null. Analytics events are reported only when the component is this exact class.
 */
package com.valratra.im.uikit.chat.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.base.BaseComponent;
import com.valratra.im.uikit.chat.action.chat.DeleteChatAction;
import com.valratra.im.uikit.chat.action.chat.MoreChatAction;
import com.valratra.im.uikit.chat.action.chat.MuteChatAction;
import com.valratra.im.uikit.chat.action.chat.SearchChatAction;
import com.valratra.im.uikit.interfaces.ChatAction;
import com.valratra.im.uikit.interfaces.OnActionClickListener;
import com.valratra.im.uikit.internal.core.chat.handler.ChatStatusHandler;
import com.valratra.im.uikit.internal.ui.ChatHeaderView;
import com.valratra.im.uikit.internal.utils.BuriedPointHelper;

import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.model.ConversationIdentifier;

import java.util.ArrayList;
import java.util.List;

public class ChatHeaderComponent extends BaseComponent {

    @Nullable
    private ChatHeaderView chatHeaderView;

    @Nullable
    private List<ChatAction<ConversationIdentifier>> chatActions;

    @Nullable
    private OnActionClickListener<ChatAction<ConversationIdentifier>, Void>
            onActionClickListener;

    @Nullable private View.OnClickListener onBackClickListener;

    private boolean isOriginalComponent;

    public ChatHeaderComponent(@NonNull Context context) {
        super(context);
    }

    public ChatHeaderComponent(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View onCreateView(
            @NonNull Context context,
            @NonNull LayoutInflater layoutInflater,
            @NonNull ViewGroup viewGroup,
            @Nullable AttributeSet attrs) {
        chatActions = beforeCreateChatActionView(initChatAction());
        // Comparing class names makes any subclass non-original, so a subclass reports neither its
        // creation nor its icon clicks.
        isOriginalComponent = getClass().getName().equals(ChatHeaderComponent.class.getName());
        if (isOriginalComponent) {
            // 埋点 会话导航栏
            BuriedPointHelper.getInstance()
                    .report("GlobalIMUIKit-conversation_list_navi-S");
        }
        setBackgroundColor(ContextCompat.getColor(context, R.color.color_bg_1));
        chatHeaderView = new ChatHeaderView(context, chatActions);
        chatHeaderView.setOnBackClickListener(
                v -> {
                    // Reading the field at click time lets setOnBackClickListener take effect even
                    // when it is called after onCreateView. With no listener set, the click is
                    // ignored.
                    if (onBackClickListener != null) {
                        onBackClickListener.onClick(v);
                    }
                });
        chatHeaderView.setOnChatActionListener(
                (chatAction, chatData) -> {
                    // 埋点 导航栏 icon 点击
                    if (isOriginalComponent
                            && (chatAction instanceof MuteChatAction
                                    || chatAction instanceof SearchChatAction
                                    || chatAction instanceof DeleteChatAction)) {
                        BuriedPointHelper.getInstance()
                                .report("GlobalIMUIKit-conversation_navi_click-S");
                    }
                    // Every action click reaches the host listener, whether or not it was
                    // reported, and the listener is read at click time.
                    if (onActionClickListener != null) {
                        onActionClickListener.onActionClick(chatAction, chatData);
                    }
                });
        return chatHeaderView;
    }

    /**
     * Like the other view methods below, this is skipped without error if called before
     * onCreateView has created the header view.
     */
    public void addLeftView(@NonNull View view, @IntRange(from = 0) int index) {
        if (chatHeaderView != null) {
            chatHeaderView.addLeftView(view, index);
        }
    }

    public void addCenterView(@NonNull View view, @IntRange(from = 0) int index) {
        if (chatHeaderView != null) {
            chatHeaderView.addCenterView(view, index);
        }
    }

    public void removeLeftView(@IntRange(from = 0) int index) {
        if (chatHeaderView != null) {
            chatHeaderView.removeLeftView(index);
        }
    }

    public void removeCenterView(@IntRange(from = 0) int index) {
        if (chatHeaderView != null) {
            chatHeaderView.removeCenterView(index);
        }
    }

    public void addChatData(ConversationIdentifier chatData) {
        if (chatHeaderView != null) {
            chatHeaderView.addChatData(chatData);
        }
    }

    public void notifyStatus(@NonNull ChatStatusHandler.Status newStatus) {
        if (chatHeaderView != null) {
            chatHeaderView.switchStatus(newStatus);
        }
    }

    public void notifyNotificationLevel(
            @NonNull IRongCoreEnum.PushNotificationLevel notificationLevel) {
        if (chatHeaderView != null) {
            chatHeaderView.notifyNotificationLevel(notificationLevel);
        }
    }

    public void setOnBackClickListener(@Nullable View.OnClickListener listener) {
        onBackClickListener = listener;
    }

    public void setOnActionClickListener(
            OnActionClickListener<ChatAction<ConversationIdentifier>, Void>
                    onActionClickListener) {
        this.onActionClickListener = onActionClickListener;
    }

    /**
     * Hook for subclasses to add, remove or reorder actions. The list it returns is what
     * ChatHeaderView receives, and the default returns its input unchanged.
     */
    @NonNull
    protected List<ChatAction<ConversationIdentifier>> beforeCreateChatActionView(
            @NonNull List<ChatAction<ConversationIdentifier>> chatActions) {
        return chatActions;
    }

    @NonNull
    private List<ChatAction<ConversationIdentifier>> initChatAction() {
        // A fresh default list is built on each onCreateView call, in the order more, mute,
        // search, delete.
        List<ChatAction<ConversationIdentifier>> chatActions = new ArrayList<>();
        chatActions.add(new MoreChatAction());
        chatActions.add(new MuteChatAction());
        chatActions.add(new SearchChatAction());
        chatActions.add(new DeleteChatAction());
        return chatActions;
    }
}
