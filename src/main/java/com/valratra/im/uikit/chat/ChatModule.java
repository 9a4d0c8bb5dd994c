/*
 * Builds the chat page view from one layout and keeps references to the seven components found in
 * it: header, multi-select header, message list, mention member list, input panel, multi-select
 * bottom bar and page status. onCreateView must run first, because it inflates the layout and
 * fills every component field; until then the getters return null and the two switch methods
 * return without doing anything. After that, the switch methods enter or leave multi-select mode
 * by swapping the normal header and input panel with their multi-select counterparts, using
 * visibility alone.
 */
package com.valratra.im.uikit.chat;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.base.BaseModule;
import com.valratra.im.uikit.chat.component.ChatHeaderComponent;
import com.valratra.im.uikit.chat.component.ChatSelectBottomComponent;
import com.valratra.im.uikit.chat.component.ChatSelectHeaderComponent;
import com.valratra.im.uikit.chat.component.InputPanelComponent;
import com.valratra.im.uikit.chat.component.MentionMemberComponent;
import com.valratra.im.uikit.chat.component.MessageListComponent;
import com.valratra.im.uikit.chat.component.PageStatusComponent;
import com.valratra.im.uikit.internal.utils.BuriedPointHelper;

/**
 * 功能模块：聊天页面。
 *
 * <p> 该模块作用是管理页面下所有组件。</p>
 */
public class ChatModule extends BaseModule {

    /**
     * Context passed to the constructor; the code in this class never reads it.
     */
    protected final @NonNull Context mContext;

    // 聊天页面头部组件
    @NonNull
    private ChatHeaderComponent headerComponent;
    // 聊天页面多选头部组件
    @NonNull
    private ChatSelectHeaderComponent selectHeaderComponent;

    // 聊天页面多选底部组件
    @NonNull
    private ChatSelectBottomComponent selectBottomComponent;

    // 聊天页面消息列表组件
    @NonNull
    private MessageListComponent messageListComponent;

    // @成员列表 组件
    @NonNull
    private MentionMemberComponent mentionMemberComponent;

    // 消息输入面板组件
    @NonNull
    private InputPanelComponent inputPanelComponent;

    // 占位布局 组件
    @NonNull
    private PageStatusComponent pageStatusComponent;

    /**
     * True only when the runtime class is exactly ChatModule; a subclass gets false because
     * getClass returns the subclass, whose name differs.
     */
    private final boolean isOriginalComponent;

    public ChatModule(@NonNull Context context) {
        mContext = context;
        isOriginalComponent = ChatModule.class.getName().equals(getClass().getName());
    }

    @Override
    public @NonNull View onCreateView(
            @NonNull Context context,
            @NonNull LayoutInflater inflater,
            @Nullable Bundle savedInstanceState) {
        // The report is made on each view creation, but only for a module that is not subclassed.
        if(isOriginalComponent) {
            BuriedPointHelper.getInstance().report("GlobalIMUIKit-conversation-S");
        }
        // With a null root, inflate returns the layout's own root view and the attachToRoot flag
        // has no effect. The layout comes from getLayoutResId, so an override must keep the same
        // view ids, or findViewById returns null for the missing ones.
        View rootView = inflater.inflate(getLayoutResId(), null, true);
        headerComponent = rootView.findViewById(R.id.rc_header_component);
        selectHeaderComponent = rootView.findViewById(R.id.rc_select_header_component);

        messageListComponent = rootView.findViewById(R.id.rc_message_list_component);
        mentionMemberComponent = rootView.findViewById(R.id.rc_mention_member_component);
        inputPanelComponent = rootView.findViewById(R.id.rc_message_input_component);
        selectBottomComponent = rootView.findViewById(R.id.rc_select_bottom_component);
        pageStatusComponent = rootView.findViewById(R.id.rc_page_status_component);
        // The mention member list starts hidden whatever visibility the layout gives it.
        mentionMemberComponent.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.rc_chat_module;
    }

    /**
     * 进入消息多选模式
     *
     * @param isSelected true：进入多选模式
     */
    public void switchSelectHeaderMode(boolean isSelected) {
        // Returns silently before onCreateView, while either field is still null. For example,
        // true hides the normal header and shows the multi-select header; false reverses this.
        if (getHeaderComponent() == null || getSelectHeaderComponent() == null) {
            return;
        }
        getHeaderComponent().setVisibility(isSelected ? View.GONE : View.VISIBLE);
        getSelectHeaderComponent().setVisibility(isSelected ? View.VISIBLE : View.GONE);
    }

    /**
     * Performs the same swap for the bottom area: true hides the input panel and shows the
     * multi-select bottom bar, false restores the input panel; it also does nothing before
     * onCreateView.
     */
    public void switchSelectBottomMode(boolean isSelected) {
        if (getSelectBottomComponent() == null || getInputPanelComponent() == null) {
            return;
        }

        getInputPanelComponent().setVisibility(isSelected ? View.GONE : View.VISIBLE);
        getSelectBottomComponent().setVisibility(isSelected ? View.VISIBLE : View.GONE);
    }

    /**
     * Each getter returns the view that onCreateView found by id, so it returns null if called
     * before onCreateView.
     */
    @NonNull
    public ChatHeaderComponent getHeaderComponent() {
        return headerComponent;
    }

    @NonNull
    public ChatSelectHeaderComponent getSelectHeaderComponent() {
        return selectHeaderComponent;
    }

    public @NonNull ChatSelectBottomComponent getSelectBottomComponent() {
        return selectBottomComponent;
    }

    @NonNull
    public MessageListComponent getMessageListComponent() {
        return messageListComponent;
    }

    @NonNull
    public MentionMemberComponent getMentionMemberComponent() {
        return mentionMemberComponent;
    }

    @NonNull
    public InputPanelComponent getInputPanelComponent() {
        return inputPanelComponent;
    }

    @NonNull
    public PageStatusComponent getPageStatusComponent() {
        return pageStatusComponent;
    }
}
