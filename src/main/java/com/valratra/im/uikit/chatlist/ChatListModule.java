/*
 * Inflates the chat-list layout and keeps its four components for the fragment, which reaches them
 * through the getters. The fields are assigned only in onCreateView, so until it runs the getters
 * return null. switchHeaderMode shows either the normal header or the select header, never both. A
 * usage report is sent on view creation only when the runtime class is exactly ChatListModule.
 */
package com.valratra.im.uikit.chatlist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.base.BaseModule;
import com.valratra.im.uikit.chat.component.PageStatusComponent;
import com.valratra.im.uikit.chatlist.component.ChatListComponent;
import com.valratra.im.uikit.chatlist.component.ChatListHeaderComponent;
import com.valratra.im.uikit.chatlist.component.ChatListHeaderSelectComponent;
import com.valratra.im.uikit.internal.utils.BuriedPointHelper;

/**
 * 聊天列表页 Module
 */
public class ChatListModule extends BaseModule {

    @NonNull
    private ChatListHeaderComponent headerComponent;
    @NonNull
    private ChatListHeaderSelectComponent headerSelectComponent;
    @NonNull
    private ChatListComponent chatListComponent;
    @NonNull
    private PageStatusComponent pageStatusComponent;

    private final boolean isOriginalComponent;

    public ChatListModule(@NonNull Context context) {
        // Comparing class names makes this false for any subclass, so a subclass never sends the
        // report below.
        isOriginalComponent = ChatListModule.class.getName().equals(getClass().getName());
    }

    @Override
    @NonNull
    public View onCreateView(@NonNull Context context, @NonNull LayoutInflater inflater, @Nullable Bundle bundle) {
        if (isOriginalComponent) {
            BuriedPointHelper.getInstance().report("GlobalIMUIKit-conversation_list-S");
        }
        // The layout comes from getLayoutResId, so a subclass can supply its own. That layout must
        // still contain all four ids looked up below.
        View view = inflater.inflate(getLayoutResId(), null, true);
        headerComponent = view.findViewById(R.id.rc_header_component);
        headerSelectComponent = view.findViewById(R.id.rc_header_select_component);
        chatListComponent = view.findViewById(R.id.rc_chat_list_component);
        pageStatusComponent = view.findViewById(R.id.rc_page_status_component);

        // The select header starts INVISIBLE, keeping its space, while switchHeaderMode later uses
        // GONE.
        headerSelectComponent.setVisibility(View.INVISIBLE);
        return view;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.rc_chat_list_module;
    }

    /**
     * 切换Header编辑模式
     *
     * @param isEdit 是否是编辑模式
     */
    public void switchHeaderMode(boolean isEdit) {
        // Guards against calls made before onCreateView has assigned the components.
        if (getHeaderComponent() != null && getHeaderSelectComponent() != null) {
            getHeaderComponent().setVisibility(isEdit ? View.GONE : View.VISIBLE);
            getHeaderSelectComponent().setVisibility(isEdit ? View.VISIBLE : View.GONE);
        }
    }

    @NonNull
    public ChatListHeaderComponent getHeaderComponent() {
        return headerComponent;
    }

    @NonNull
    public ChatListHeaderSelectComponent getHeaderSelectComponent() {
        return headerSelectComponent;
    }

    @NonNull
    public ChatListComponent getChatListComponent() {
        return chatListComponent;
    }

    @NonNull
    public PageStatusComponent getPageStatusComponent() {
        return pageStatusComponent;
    }
}
