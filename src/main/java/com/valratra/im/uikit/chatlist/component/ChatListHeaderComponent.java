/*
 * Builds the chat list's top bar. onCreateView creates a ChatListHeaderView, sets the component's
 * background colour and wraps the header's search tap so an optional caller listener runs. The
 * add, remove and status methods forward to that header view and do nothing until onCreateView has
 * created it. Reports are sent only when the runtime class is exactly this component.
 */
package com.valratra.im.uikit.chatlist.component;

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
import com.valratra.im.uikit.internal.core.chatlist.handler.ConnectStatusHandler;
import com.valratra.im.uikit.internal.ui.ChatListHeaderView;
import com.valratra.im.uikit.internal.utils.BuriedPointHelper;

/**
 * 会话列表 Header 容器组件
 */
public class ChatListHeaderComponent extends BaseComponent {

    public ChatListHeaderComponent(Context context) {
        super(context);
    }

    public ChatListHeaderComponent(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null until onCreateView runs, which is why every forwarding method checks it first.
     */
    @Nullable
    private ChatListHeaderView chatListHeaderView;

    /**
     * Read at tap time, so it may be set before or after onCreateView.
     */
    @Nullable
    private View.OnClickListener onSearchClickListener;
    /**
     * True only for this exact class, so subclasses skip all BuriedPointHelper reports.
     */
    private boolean isOriginalComponent;

    @Override
    public View onCreateView(@NonNull Context context,
                             @NonNull LayoutInflater layoutInflater,
                             @NonNull ViewGroup container,
                             @Nullable AttributeSet attrs) {
        isOriginalComponent = ChatListHeaderComponent.class.getName().equals(this.getClass().getName());
        // 仅在原始组件中上报
        if (isOriginalComponent) {
            // 会话列表导航栏初始化
            BuriedPointHelper.getInstance().report("GlobalIMUIKit-conversation_list_navi-S");
        }
        // The background colour is applied to the component itself, not to the header view it
        // returns.
        setBackgroundColor(ContextCompat.getColor(context, R.color.color_bg_1));
        chatListHeaderView = new ChatListHeaderView(context, attrs);
        // The wrapper is installed once per view creation and looks up onSearchClickListener on
        // each tap, so setSearchClickListener can be called at any time.
        chatListHeaderView.setOnSearchClickListener(v -> {
            // A single search tap sends two reports, the navigation click followed by the search
            // click.
            if (isOriginalComponent) {
                // 原始组件中，点击导航栏上报
                BuriedPointHelper.getInstance().report("GlobalIMUIKit-conversation_list_navi_click-S");
                // 原始组件中，点击搜索上报
                BuriedPointHelper.getInstance().report("GlobalIMUIKit-conversation_list_search_click-S");
            }
            if (onSearchClickListener != null) {
                onSearchClickListener.onClick(v);
            }
        });
        return chatListHeaderView;
    }

    /**
     * index is a position within the left area and must be zero or more. The header view performs
     * the insertion.
     */
    public void addLeftView(@NonNull View view, @IntRange(from = 0) int index) {
        if (chatListHeaderView != null) {
            chatListHeaderView.addLeftView(view, index);
        }
    }

    /**
     * Same contract as addLeftView, but for the center area.
     */
    public void addCenterView(@NonNull View view, @IntRange(from = 0) int index) {
        if (chatListHeaderView != null) {
            chatListHeaderView.addCenterView(view, index);
        }
    }

    /**
     * Same contract as addLeftView, but for the right area.
     */
    public void addRightView(@NonNull View view, @IntRange(from = 0) int index) {
        if (chatListHeaderView != null) {
            chatListHeaderView.addRightView(view, index);
        }
    }


    /**
     * Removes by position within the left area, using the same indexing as addLeftView.
     */
    public void removeLeftView(@IntRange(from = 0) int index) {
        if (chatListHeaderView != null) {
            chatListHeaderView.removeLeftView(index);
        }
    }

    public void removeCenterView(@IntRange(from = 0) int index) {
        if (chatListHeaderView != null) {
            chatListHeaderView.removeCenterView(index);
        }
    }

    public void removeRightView(@IntRange(from = 0) int index) {
        if (chatListHeaderView != null) {
            chatListHeaderView.removeRightView(index);
        }
    }

    /**
     * Switches the header's connection status display. Before the view exists the status is
     * dropped, not stored.
     */
    public void notifyConnectStatus(@NonNull ConnectStatusHandler.ConnectStatus status) {
        if (chatListHeaderView != null) {
            chatListHeaderView.switchStatus(status);
        }
    }

    /**
     * Replaces any earlier listener. Only the latest one runs on a search tap.
     */
    public void setSearchClickListener(@NonNull View.OnClickListener listener) {
        this.onSearchClickListener = listener;
    }
}
