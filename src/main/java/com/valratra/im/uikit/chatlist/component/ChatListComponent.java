/*
 * Hosts the conversation list, a refresh layout wrapping a RecyclerView fed by a ChatListAdapter.
 * Callers push rows in through setChatListData and refresh state through setChatListUiState.
 * Pull-to-refresh and load-more gestures go to the IChatListDataLoader set with
 * setPagedDataLoader. Item clicks pass through a priority chain of edit-mode selection, then the
 * caller's listener, then the configured behaviour listener, then routing to the chat screen. Long
 * clicks pass through a similar chain that ends by entering edit mode. The views and the adapter
 * exist only after onCreateView has run.
 */
package com.valratra.im.uikit.chatlist.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.base.BaseComponent;
import com.valratra.im.uikit.chatlist.adapter.ChatListAdapter;
import com.valratra.im.uikit.chatlist.model.BaseChatModel;
import com.valratra.im.uikit.config.ConfigCenter;
import com.valratra.im.uikit.interfaces.ChatListBehaviorListener;
import com.valratra.im.uikit.interfaces.OnItemClickListener;
import com.valratra.im.uikit.interfaces.OnItemLongClickListener;
import com.valratra.im.uikit.internal.core.chatlist.event.ChatUiEvent;
import com.valratra.im.uikit.internal.interfaces.IChatListDataLoader;
import com.valratra.im.uikit.internal.utils.BuriedPointHelper;
import com.valratra.im.uikit.internal.widget.FixedLinearLayoutManager;
import com.valratra.im.uikit.internal.widget.refresh.RongRefreshLayout;
import com.valratra.im.uikit.internal.widget.refresh.api.RefreshLayout;
import com.valratra.im.uikit.internal.widget.refresh.listener.OnLoadMoreListener;
import com.valratra.im.uikit.internal.widget.refresh.listener.OnRefreshListener;
import com.valratra.im.uikit.utils.RouteUtil;

import io.rong.imlib.model.ConversationIdentifier;

import java.util.List;

/**
 * 会话列表容器组件
 */
public class ChatListComponent extends BaseComponent implements OnRefreshListener, OnLoadMoreListener {


    public ChatListComponent(Context context) {
        super(context);
    }

    public ChatListComponent(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    protected RongRefreshLayout mRefreshLayout;
    protected RecyclerView rvChatList;
    protected ChatListAdapter mChatListAdapter;
    /**
     * The loader receives paging requests and selection and edit-state changes. While it is null,
     * those gestures do nothing.
     */
    protected IChatListDataLoader mDataLoader;

    private OnItemClickListener<BaseChatModel> mItemClickListener;
    private OnItemLongClickListener<BaseChatModel> mItemLongClickListener;

    /**
     * True only when the runtime class is exactly ChatListComponent, not a subclass. It gates
     * every BuriedPointHelper report in this class.
     */
    private boolean isOriginalComponent;

    @Override
    @NonNull
    @SuppressLint("InflateParams")
    public View onCreateView(@NonNull Context context,
                             @NonNull LayoutInflater inflater,
                             @NonNull ViewGroup parent,
                             @Nullable AttributeSet attrs) {
        // Because the check compares class names, any subclass sets this to false and sends none
        // of the reports.
        isOriginalComponent = ChatListComponent.class.getName().equals(this.getClass().getName());
        // 仅在原始组件中上报
        if (isOriginalComponent) {
            // 会话列表初始化
            BuriedPointHelper.getInstance().report("GlobalIMUIKit-conversation_list_list-S");
        }
        // Inflating with a null root and attachToRoot false returns an unattached view, so the
        // layout root's layout_ attributes are not resolved against parent here.
        View root = inflater.inflate(R.layout.rc_chat_list_component, null, false);
        // mChatListAdapter, mRefreshLayout and rvChatList stay null until this call.
        initView(root);
        return root;
    }

    /**
     * Without a loader, refresh and load-more do nothing, and items in edit state fall through to
     * the ordinary click chain.
     */
    public void setPagedDataLoader(@NonNull IChatListDataLoader pagedDataLoader) {
        this.mDataLoader = pagedDataLoader;
    }

    /**
     * Called before onCreateView, the data is dropped silently. After that, null becomes an empty
     * list inside the adapter.
     */
    public void setChatListData(List<BaseChatModel> chatModels) {
        if (mChatListAdapter != null) {
            mChatListAdapter.setDataCollection(chatModels);
        }
    }

    public void setItemClickListener(OnItemClickListener<BaseChatModel> itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(OnItemLongClickListener<BaseChatModel> itemLongClickListener) {
        this.mItemLongClickListener = itemLongClickListener;
    }

    /**
     * mRefreshLayout is used without a null check, so this must only be called after onCreateView.
     */
    public void setChatListUiState(@NonNull ChatUiEvent event) {
        switch (event.state) {
            case REFRESH_FINISH:
                mRefreshLayout.finishRefresh();
                break;
            case LOAD_FINISH:
                mRefreshLayout.finishLoadMore();
                break;
            case LOAD_FINISH_AND_EMPTY:
                mRefreshLayout.finishLoadMore();
                // Once load-more is disabled here, nothing in this class re-enables it.
                mRefreshLayout.setEnableLoadMore(false); // 加载到没有数据了
                break;
            default:
                break;
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void refreshChatList() {
        if (mChatListAdapter != null) {
            mChatListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * pos is an adapter position, and only that row is rebound.
     */
    public void refreshChatList(int pos) {
        if (mChatListAdapter != null) {
            mChatListAdapter.notifyItemChanged(pos);
        }
    }

    public RecyclerView getRecyclerView() {
        return rvChatList;
    }

    public ChatListAdapter getChatListAdapter() {
        return mChatListAdapter;
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        if (mDataLoader != null) {
            mDataLoader.onLoadPrevious();
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        if (mDataLoader != null) {
            mDataLoader.onLoadNext();
        }
    }

    private void initView(View root) {
        mRefreshLayout = root.findViewById(R.id.rc_refresh);
        rvChatList = root.findViewById(R.id.rc_chat_list);
        rvChatList.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        mChatListAdapter = new ChatListAdapter();
        rvChatList.setAdapter(mChatListAdapter);
        // The component registers itself as both listeners, so gestures reach onRefresh and
        // onLoadMore.
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
        initClickListener();
    }

    private void initClickListener() {
        // The branches below are tried in order and the first match wins. Each click is reported
        // first, if this is the original component.
        mChatListAdapter.setItemClickListener((view, position, data) -> {
            if (isOriginalComponent) {
                BuriedPointHelper.getInstance().report("GlobalIMUIKit-conversation_list_item_click-S");
            }
            // The selection branch needs both edit state and a loader. An item in edit state with
            // no loader is handled as an ordinary click.
            if (data.isEdit && mDataLoader != null) {
                // 当前是选择状态，走选择会话逻辑
                mDataLoader.onSelectChatClick(data);
            } else if (mItemClickListener != null) {
                // 自定义 item 点击事件，走自定义逻辑
                mItemClickListener.onItemClick(view, position, data);
            } else {
                // 自由组拼默认逻辑为点击路由跳转
                ChatListBehaviorListener chatListBehaviorListener =
                        ConfigCenter.getChatListConfig().getChatListBehaviorListener();
                if (chatListBehaviorListener != null) {
                    // A true return from onChatClick consumes the click and skips the default
                    // routing.
                    if (chatListBehaviorListener.onChatClick(getContext(), view, data)) {
                        return;
                    }
                }
                // The identifier is built from the wrapped mCore's conversation type and target
                // id, with an empty string as the third argument.
                RouteUtil.routeToChatActivity(getContext(), ConversationIdentifier.obtain(data.mCore.getConversationType(), data.mCore.getTargetId(), ""));
            }
        });
        mChatListAdapter.setItemLongClickListener((view, position, data) -> {
            // The caller's long-click listener takes precedence, and its return value is passed
            // back to the adapter as is.
            if (mItemLongClickListener != null) {
                return mItemLongClickListener.onItemLongClick(view, position, data);
            }
            ChatListBehaviorListener chatListBehaviorListener =
                    ConfigCenter.getChatListConfig().getChatListBehaviorListener();
            // When a behaviour listener is configured, its result is returned and the default
            // edit-mode entry is skipped.
            if (chatListBehaviorListener != null) {
                return chatListBehaviorListener.onChatLongClick(getContext(), view, data);
            } else {
                if (mDataLoader != null) {
                    // Edit mode is switched on before the pressed chat is selected, so the
                    // selection happens in the new edit state.
                    mDataLoader.onUpdateChatListEditStatus(true);
                    mDataLoader.onSelectChatClick(data);
                }
                // False is returned on this path whether or not a loader was present.
                return false;
            }
        });
    }
}
