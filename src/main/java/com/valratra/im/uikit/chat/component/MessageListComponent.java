package com.valratra.im.uikit.chat.component;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.base.BaseComponent;
import com.valratra.im.uikit.chat.action.msg.CopyMsgAction;
import com.valratra.im.uikit.chat.action.msg.DeleteMsgAction;
import com.valratra.im.uikit.chat.action.msg.ForwardMsgAction;
import com.valratra.im.uikit.chat.action.msg.MultiMsgAction;
import com.valratra.im.uikit.chat.action.msg.ReplyMsgAction;
import com.valratra.im.uikit.chat.adapter.MessageListAdapter;
import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.chat.provider.MessageClickType;
import com.valratra.im.uikit.interfaces.IViewProviderListener;
import com.valratra.im.uikit.interfaces.MsgAction;
import com.valratra.im.uikit.interfaces.OnActionClickListener;
import com.valratra.im.uikit.interfaces.OnOperateChangeListener;
import com.valratra.im.uikit.internal.core.chat.event.MessageUiEvent;
import com.valratra.im.uikit.internal.interfaces.IComponent;
import com.valratra.im.uikit.internal.interfaces.IMessageListDataLoader;
import com.valratra.im.uikit.internal.ui.dialog.DeleteMessageDialog;
import com.valratra.im.uikit.internal.ui.popup.MessageItemClickPopup;
import com.valratra.im.uikit.internal.utils.BuriedPointHelper;
import com.valratra.im.uikit.internal.utils.StringUtil;
import com.valratra.im.uikit.internal.widget.message.MessageBubbleView;
import com.valratra.im.uikit.internal.widget.message.MessageRecyclerView;
import com.valratra.im.uikit.internal.widget.refresh.RongRefreshLayout;
import com.valratra.im.uikit.internal.widget.refresh.api.RefreshLayout;
import com.valratra.im.uikit.internal.widget.refresh.listener.OnLoadMoreListener;
import com.valratra.im.uikit.internal.widget.refresh.listener.OnRefreshListener;

import io.rong.common.RLog;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Component for displaying message list
 */
public class MessageListComponent extends BaseComponent
        implements IComponent, IViewProviderListener<UiMessage>,
        OnRefreshListener, OnLoadMoreListener, MessageRecyclerView.IScrollListener {

    // Log Tag
    protected final String TAG = "MessageListComponent";

    // RecyclerView Layout Container
    protected RongRefreshLayout mRefreshLayout;

    // Displays message list
    protected MessageRecyclerView rvMessageList;

    // Display the new message bubble
    protected MessageBubbleView mbNewMessageBubble;

    // Display the historical message bubble
    protected MessageBubbleView mbHistoryMessageBubble;

    // Display the mentioned message bubble
    protected MessageBubbleView mbMentionMessageBubble;

    // Adapter displaying message list
    protected MessageListAdapter mMessageListAdapter;

    // Action of single message operation
    protected List<MsgAction<UiMessage>> mMessageMsgActions;

    // Message data loader
    protected IMessageListDataLoader mDataLoader;

    private boolean isScrollStopRefreshList;

    private boolean isOriginalComponent;

    private View.OnClickListener mInputPanelHideClickListener;
    private OnActionClickListener<MsgAction<UiMessage>, UiMessage> mMsgActionListener;
    private OnOperateChangeListener<UserInfo> mUserPortraitLongClickListener;

    /**
     * Component for message display
     *
     * @param context context
     */
    public MessageListComponent(@NonNull Context context) {
        super(context);
    }

    /**
     * Component for message display
     *
     * @param context      context
     * @param attributeSet attr
     */
    public MessageListComponent(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public View onCreateView(@NonNull Context context, @NonNull LayoutInflater inflater, @NonNull ViewGroup parent, @Nullable AttributeSet attrs) {
        //确保为原生MessageListComponent时上报，开发者定制的不上报
        isOriginalComponent = MessageListComponent.class.getName().equals(getClass().getName());
        if (isOriginalComponent) {
            BuriedPointHelper.getInstance().report("GlobalIMUIKit-conversation_message_list-S");
        }
        mMessageMsgActions = beforeCreateMsgActionView(initItemAction());
        View itemView = inflater.inflate(R.layout.rc_message_list_component, null, false);
        initView(itemView);
        return itemView;
    }

    /**
     * Set message data loader
     *
     * @param dataLoader data loader
     */
    public void setPagedDataLoader(@NonNull IMessageListDataLoader dataLoader) {
        this.mDataLoader = dataLoader;
        this.mDataLoader.onLoadInitialData();
    }

    /**
     * Refresh message list data
     *
     * @param data message list data
     */
    public void setMessageListData(List<UiMessage> data) {
        if (!rvMessageList.isComputingLayout() && rvMessageList.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            mMessageListAdapter.setDataCollection(data);
        } else {
            isScrollStopRefreshList = true;
        }
    }

    /**
     * Set the number of newly loaded messages
     *
     * @param unReadCount Number of unread messages
     */
    public void setNewMessageBubbleState(int unReadCount) {
        mbNewMessageBubble.setUnReadCount(unReadCount);
    }

    /**
     * Reset mentioned unread message count
     *
     * @param unReadCount Mentioned unread message quantity
     */
    public void setNewMentionMessageUnread(int unReadCount) {
        mbMentionMessageBubble.setUnReadCount(unReadCount);
    }

    /**
     * Set the number of historical unread messages
     *
     * @param unReadCount Number of unread messages
     */
    public void setHistoryMessageUnread(int unReadCount) {
        mbHistoryMessageBubble.setUnReadCount(unReadCount);
    }

    /**
     * Apply a UI event to the message list
     *
     * @param event the event to apply
     */
    public void setMessageListUiState(@NonNull MessageUiEvent event) {
        switch (event.state) {
            case REFRESH_FINISH:
                mRefreshLayout.finishRefresh();
                break;
            case LOAD_FINISH:
                mRefreshLayout.finishLoadMore();
                break;
            case SCROLL_TO_BOTTOM:
                rvMessageList.scrollToPosition(mMessageListAdapter.getItemCount() - 1);
                break;
            case SCROLL_POSITION:
                //Relocate to a location in the list
                if (!(rvMessageList.getLayoutManager() instanceof LinearLayoutManager)) {
                    return;
                }
                rvMessageList.postDelayed(() ->
                        ((LinearLayoutManager) rvMessageList.getLayoutManager())
                                .scrollToPositionWithOffset(event.position, 0), 150);
                break;
            case SMOOTH_SCROLL_POSITION:
                if (!(rvMessageList.getLayoutManager() instanceof LinearLayoutManager)) {
                    return;
                }
                ((LinearLayoutManager) rvMessageList.getLayoutManager())
                        .scrollToPositionWithOffset(event.position, 0);
            default:
                break;
        }
    }

    /**
     * Set the listener called to hide the input panel when the list is touched
     *
     * @param clickListener click listener
     */
    public void setInputPanelHideClickListener(@NonNull View.OnClickListener clickListener) {
        this.mInputPanelHideClickListener = clickListener;
    }

    /**
     * Set message operation listener
     *
     * @param msgActionListener click listener
     */
    public void setMsgActionListener(OnActionClickListener<MsgAction<UiMessage>, UiMessage> msgActionListener) {
        this.mMsgActionListener = msgActionListener;
    }

    /**
     * Set user avatar long press listener
     *
     * @param userPortraitLongClickListener user long click operate
     */
    public void setUserPortraitLongClickListener(OnOperateChangeListener<UserInfo> userPortraitLongClickListener) {
        this.mUserPortraitLongClickListener = userPortraitLongClickListener;
    }

    @Override
    public void onViewClick(int viewType, @NonNull View view, int position, @NonNull UiMessage data) {
        if (viewType == MessageClickType.EDIT_CONTENT_CLICK) {// Message selection operation
            mDataLoader.onSelectMessageClick(data);
        } else if (viewType == MessageClickType.REEDIT_CLICK) {//Edit again after message recall
            mDataLoader.onReEditTextMessageClick(data);
        } else if (viewType == MessageClickType.WARNING_CLICK) {//Resend message
            showResendDialog(data);
        } else if (viewType == MessageClickType.POSITION_CLICK) {//Scroll to the specified position in the message list after clicking the quote
            mDataLoader.scrollToMessage(data);
        } else if (viewType == MessageClickType.DELETE_CLICK) {//Delete single message
            mDataLoader.onDeleteSingleMessage(data);
        }
    }

    @Override
    public boolean onViewLongClick(int viewType, @NonNull View view, int position, @NonNull UiMessage data) {
        if (viewType == MessageClickType.CONTENT_LONG_CLICK) {// Long click on message
            showMessageOptPopupView(view, data);
        } else if (viewType == MessageClickType.USER_PORTRAIT_LONG_CLICK) {// Long click on user portrait
            clickUserPortrait(data);
        }
        return true;
    }

    @Override
    public void onScrolled(int dy, boolean isBottom, int firstVisiblePosition, int lastVisiblePosition) {
        mDataLoader.onMessageListScrolled(dy, isBottom, firstVisiblePosition, lastVisiblePosition);
    }

    @Override
    public void onScrollStateChanged(int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            mDataLoader.onMessageListOnScrollStop();
        }
        if (newState == RecyclerView.SCROLL_STATE_IDLE && isScrollStopRefreshList) {
            RLog.d(TAG, "onScrollStateChanged refresh List");
            setMessageListData(mDataLoader.getMessages());
        }
    }

    @Override
    public void onGestureDetectorDown() {
        if (mInputPanelHideClickListener != null) {
            mInputPanelHideClickListener.onClick(null);
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        mDataLoader.onLoadPrevious();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        mDataLoader.onLoadNext();
    }

    /**
     * initialization UI
     *
     * @param rootView root view
     */
    protected void initView(View rootView) {
        mRefreshLayout = rootView.findViewById(R.id.rc_refresh);
        rvMessageList = rootView.findViewById(R.id.rc_message_list);
        mbNewMessageBubble = rootView.findViewById(R.id.rc_new_message_count);
        mbHistoryMessageBubble = rootView.findViewById(R.id.rc_history_message_count);
        mbMentionMessageBubble = rootView.findViewById(R.id.rc_mention_message_count);

        mRefreshLayout.setEnableRefresh(true);
        mRefreshLayout.setEnableLoadMore(true);
        mRefreshLayout.setEnableAutoLoadMore(true);

        mMessageListAdapter = new MessageListAdapter(this);
        rvMessageList.setAdapter(mMessageListAdapter);

        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);

        rvMessageList.setScrollListener(this);

        mMessageListAdapter.setItemClickListener((v, position, data) -> {
            onGestureDetectorDown();
        });
        mbNewMessageBubble.setOnClickListener(v ->
                this.mDataLoader.onClickUnreadMessageBubbleBelow());
        mbHistoryMessageBubble.setOnClickListener(v ->
                this.mDataLoader.onClickUnreadMessageBubbleAbove());
        mbMentionMessageBubble.setOnClickListener(v ->
                this.mDataLoader.onClickMentionMessageBubbleClick());
    }

    protected List<MsgAction<UiMessage>> beforeCreateMsgActionView(List<MsgAction<UiMessage>> data) {
        return data;
    }

    protected void showMessageOptPopupView(View showAsLocationView, UiMessage data) {
        MessageItemClickPopup clickPopupView = new MessageItemClickPopup(showAsLocationView.getContext(), mMessageMsgActions, data);
        clickPopupView.setBackgroundShadow(true);
        clickPopupView.setActionClickListener((action, unused) -> {
            clickPopupView.dismiss();
            if (isOriginalComponent) {
                BuriedPointHelper.getInstance().report("GlobalIMUIKit-conversation_message_option_click-S");
            }
            if (action instanceof DeleteMsgAction) {
                showDeleteView(data, action);
            } else {
                if (mMsgActionListener != null) {
                    mMsgActionListener.onActionClick(action, data);
                }
            }
        });
        clickPopupView.setMessageReadReceiptListener(message -> {
            List<UiMessage> list = mMessageListAdapter.getData();
            int index = list.indexOf(message);
            if (index >= 0) {
                mMessageListAdapter.notifyItemChanged(index);
            }
        });
        clickPopupView.show(showAsLocationView);
    }

    protected void showDeleteView(UiMessage data, MsgAction<UiMessage> action) {
        DeleteMessageDialog dialog = new DeleteMessageDialog(Collections.singletonList(data), action);
        dialog.setActionClickListener((msgAction, unused) -> {
            dialog.dismiss();
            if (mMsgActionListener != null) {
                mMsgActionListener.onActionClick(msgAction, data);
            }
        });
        dialog.show(getContext());
    }

    protected void showResendDialog(UiMessage data) {
        new AlertDialog.Builder(getContext(), R.style.UiKitDialogStyle)
                .setMessage(StringUtil.getString(R.string.rc_whether_resend_message))
                .setNegativeButton(StringUtil.getString(R.string.rc_cancel), (dialogInterface, i) -> dialogInterface.dismiss())
                .setPositiveButton(StringUtil.getString(R.string.rc_confirm), (dialogInterface, i) -> mDataLoader.onWarnMessageClick(data))
                .show();
    }

    private void clickUserPortrait(UiMessage data) {
        Conversation.ConversationType conversationType = data.getConversationType();
        if (!Conversation.ConversationType.GROUP.equals(conversationType)) {
            return;
        }
        Message.MessageDirection messageDirection = data.getMessageDirection();
        if (Message.MessageDirection.SEND.equals(messageDirection)) {
            return;
        }
        if (mUserPortraitLongClickListener != null) {
            mUserPortraitLongClickListener.onOperateChange(data.getUserInfo());
        }
    }

    protected List<MsgAction<UiMessage>> initItemAction() {
        List<MsgAction<UiMessage>> data = new ArrayList<>();
        data.add(new ReplyMsgAction());
        data.add(new ForwardMsgAction());
        data.add(new CopyMsgAction());
        data.add(new DeleteMsgAction());
        data.add(new MultiMsgAction());
        return data;
    }
}
