/*
 * Shows the conversation-list header: a title on the left that switchStatus replaces with the
 * connection status description, and a search button on the right whose clicks go to whatever
 * listener is set later.
 */
package com.valratra.im.uikit.internal.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.internal.core.chatlist.handler.ConnectStatusHandler;

/**
 * 会话列表 Header 视图
 */
public class ChatListHeaderView extends BaseHeaderView {

    @Nullable
    private AppCompatTextView tvTitle;
    // 搜索点击
    @Nullable
    private OnClickListener onSearchClickListener;

    public ChatListHeaderView(@NonNull Context context) {
        this(context, null);
    }

    public ChatListHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatListHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Uses no subclass fields, so it runs fully inside the base constructor; tvTitle and
     * onSearchClickListener have no initializers, which keeps the reference assigned here from
     * being reset once the base constructor returns.
     */
    @Override
    protected void initView(@NonNull LayoutInflater inflater) {
        // If XML supplies view_left, initAttrs later clears this slot, so tvTitle then refers to a
        // view no longer in the header.
        View leftView = inflater.inflate(R.layout.rc_view_header_chat_list_left, llLeftContainer, true);
        tvTitle = leftView.findViewById(R.id.tv_title);

        View rightView = inflater.inflate(R.layout.rc_view_header_chat_list_right, llRightContainer, true);
        rightView.findViewById(R.id.btn_search).setOnClickListener((v) -> {
            if (onSearchClickListener != null) {
                onSearchClickListener.onClick(v);
            }
        });
    }

    public void switchStatus(@NonNull ConnectStatusHandler.ConnectStatus status) {
        if (tvTitle != null) {
            tvTitle.setText(status.description);
        }
    }

    public void setOnSearchClickListener(@Nullable OnClickListener onSearchClickListener) {
        this.onSearchClickListener = onSearchClickListener;
    }
}
