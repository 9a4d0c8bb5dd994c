/*
 * Builds the header shown for multi-selected conversations. As in the chat header, initView
 * returns early inside the base constructor and runs again once chatActions is set. notifyStatus
 * keeps the current selection, redraws each visible action icon for it and updates the count. Icon
 * clicks then hand that selection to the action and either open the more popup or notify the
 * listener.
 */
package com.valratra.im.uikit.internal.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.chatlist.action.MoreMultiChatAction;
import com.valratra.im.uikit.interfaces.ChatAction;
import com.valratra.im.uikit.interfaces.OnActionClickListener;
import com.valratra.im.uikit.internal.ui.popup.HeaderSelectMorePopup;
import com.valratra.im.uikit.internal.utils.ScreenUtil;

import io.rong.imlib.model.Conversation;

import java.util.List;

/**
 * 框选状态下 Header 视图
 * <p>
 * Header shown while conversations are multi-selected, with cancel button and selected count on
 * the left and action icons on the right.
 */
public class ChatListHeaderSelectView extends BaseHeaderView {

    @Nullable
    private AppCompatTextView tvCheckedNum;
    /**
     * Actions in display order; null for headers built from XML, which initView and notifyStatus
     * both check for.
     */
    private List<ChatAction<List<Conversation>>> chatActions;
    // chatAction 点击事件
    @Nullable
    private OnActionClickListener<ChatAction<List<Conversation>>, Void> onMsgMultiActionListener;
    // 选中的会话数据
    private List<Conversation> conversations;
    // 关闭点击
    @Nullable
    private OnClickListener onCancelClickListener;

    /**
     * Constructors taking attrs never set chatActions, so they produce a header without the count
     * label or icons, and notifyStatus then only stores the selection.
     */
    public ChatListHeaderSelectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatListHeaderSelectView(@NonNull Context context, @NonNull List<ChatAction<List<Conversation>>> actions) {
        super(context, null);
        this.chatActions = actions;
        initView(LayoutInflater.from(context));
    }

    public ChatListHeaderSelectView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    @SuppressLint("Range")
    protected void initView(@NonNull LayoutInflater inflater) {
        if (chatActions == null) {
            return;
        }
        View leftView = inflater.inflate(R.layout.rc_view_header_chat_list_select_left, getLeftContainer(), true);
        tvCheckedNum = leftView.findViewById(R.id.tv_checked_num);
        leftView.findViewById(R.id.btn_cancel).setOnClickListener((v) -> {
            if (onCancelClickListener != null) {
                onCancelClickListener.onClick(v);
            }
        });

        if (chatActions != null) {
            for (int i = 0; i < chatActions.size(); i++) {
                ChatAction<List<Conversation>> chatAction = chatActions.get(i);
                if (chatAction.isLocationMoreWindow()) {
                    continue;
                }
                ImageView itemView = (ImageView) inflater.inflate(R.layout.rc_view_item_header_chat_list_select_right, null);
                itemView.setImageDrawable(chatAction.obtainDrawable(getContext(), null));
                itemView.setPadding(ScreenUtil.dip2px(4), ScreenUtil.dip2px(4), ScreenUtil.dip2px(4), ScreenUtil.dip2px(4));
                itemView.setTag(chatAction.getClass().getSimpleName());
                itemView.setOnClickListener((v) -> {
                    //调用点击事件
                    chatAction.onClick(conversations);
                    if (chatAction instanceof MoreMultiChatAction) {
                        showMorePopup(itemView);
                        return;
                    }
                    //调用回调
                    if (onMsgMultiActionListener != null) {
                        // The listener gets null data; the selection was already passed to the
                        // action above.
                        onMsgMultiActionListener.onActionClick(chatAction, null);
                    }
                });
                addRightView(itemView, -1);
                LinearLayout.LayoutParams itemViewParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                // The margin depends on the action's index, so an icon that follows a skipped
                // more-window action still gets 10dp.
                if (i != 0) {
                    itemViewParams.leftMargin = ScreenUtil.dip2px(10);
                }
                itemViewParams.gravity = Gravity.CENTER;
                itemView.setLayoutParams(itemViewParams);
            }
        }
    }

    public void setChatActionListener(@NonNull OnActionClickListener<ChatAction<List<Conversation>>, Void> onMsgMultiActionListener) {
        this.onMsgMultiActionListener = onMsgMultiActionListener;
    }

    public void setOnCancelClickListener(@Nullable OnClickListener onCancelClickListener) {
        this.onCancelClickListener = onCancelClickListener;
    }

    public void notifyStatus(@NonNull List<Conversation> conversations) {
        this.conversations = conversations;
        if (chatActions != null && getRightContainer() != null) {
            for (int index = 0; index < chatActions.size(); index++) {
                ChatAction<List<Conversation>> chatAction = chatActions.get(index);
                // Icons are found by the simple-class-name tag set in initView; more-window
                // actions have no icon and return null, and two actions of the same class share a
                // tag, so both resolve to the first matching icon.
                ImageView chatActionView = getRightContainer().findViewWithTag(chatAction.getClass().getSimpleName());
                if (chatActionView != null) {  // 更新 action 相关图标
                    // Passing the selection lets each action pick its icon for the current state,
                    // unlike the null passed when the icons were first created.
                    chatActionView.setImageDrawable(chatAction.obtainDrawable(getContext(), conversations));
                }
            }
        }
        if (tvCheckedNum != null) {
            // Shows the raw list size, so three selected conversations display "3".
            tvCheckedNum.setText(String.valueOf(conversations.size()));
        }
    }

    private void showMorePopup(View attachView) {
        // The popup receives the current selection; each popup click dismisses it before
        // forwarding the action and its data to the same listener as the header icons.
        HeaderSelectMorePopup morePopWindow = new HeaderSelectMorePopup(getContext(), chatActions, conversations);
        morePopWindow.setBackgroundShadow(true);
        morePopWindow.setActionClickListener((action, data) -> {
            morePopWindow.dismiss();
            if (onMsgMultiActionListener != null) {
                onMsgMultiActionListener.onActionClick(action, data);
            }
        });
        int xoff = 0;
        // Same offset as the chat header: the dimension minus the anchor width, applied as a
        // negative x offset so the popup extends left from the anchor.
        if (attachView != null) {
            xoff = (int) (getResources().getDimension(R.dimen.rc_size_127) - attachView.getWidth());
        }
        morePopWindow.showAsDropDown(attachView, -xoff, 0);
    }
}
