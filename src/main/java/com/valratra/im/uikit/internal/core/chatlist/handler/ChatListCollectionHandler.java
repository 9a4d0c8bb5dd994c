/*
 * Keeps the conversation list shown by the chat list screen. It pages conversations from the core
 * client, turns each into a single or group model, and keeps the models sorted with pinned ones
 * first and newest first. It pushes the list to the wrapper after each change. Fetches are posted
 * to the main handler with the handler itself as the Runnable, and a pending fetch absorbs later
 * requests until run() starts. Status changes, single lookups and batch actions on the user's
 * selection (delete, pin, read, mute) edit the same model list in place. The constructor registers
 * with four dispatchers and stop() removes them, so each instance needs a matching stop().
 */
package com.valratra.im.uikit.internal.core.chatlist.handler;

import androidx.annotation.NonNull;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.chatlist.model.BaseChatModel;
import com.valratra.im.uikit.config.ConfigCenter;
import com.valratra.im.uikit.internal.core.chat.processor.MessageProcessor;
import com.valratra.im.uikit.internal.core.chatlist.event.ChatEventState;
import com.valratra.im.uikit.internal.core.chatlist.event.ChatUiEvent;
import com.valratra.im.uikit.internal.core.chatlist.model.GroupChatModel;
import com.valratra.im.uikit.internal.core.chatlist.model.LabelModel;
import com.valratra.im.uikit.internal.core.chatlist.model.SingleChatModel;
import com.valratra.im.uikit.internal.core.context.ContextHolder;
import com.valratra.im.uikit.internal.core.dispatcher.ChatEventDispatcher;
import com.valratra.im.uikit.internal.core.dispatcher.MessageEventDispatcher;
import com.valratra.im.uikit.internal.core.dispatcher.RongCoreEventDispatcher;
import com.valratra.im.uikit.internal.core.wrappers.IChatListCollectionWrapper;
import com.valratra.im.uikit.internal.log.RLog;
import com.valratra.im.uikit.internal.notification.MessageNotificationHelper;
import com.valratra.im.uikit.internal.resend.MessageResendManager;
import com.valratra.im.uikit.internal.userinfo.RongUserInfoManager;
import com.valratra.im.uikit.internal.utils.RongSpUtil;
import com.valratra.im.uikit.internal.utils.StringUtil;
import com.valratra.im.uikit.internal.utils.ToastUtils;

import io.rong.imlib.ChannelClient;
import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.model.ClearMessageOption;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.ConversationStatus;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.TagInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implementing Runnable lets the instance itself be posted, so the single removeCallbacks(this) in
 * stop() cancels whichever fetch is pending.
 */
public class ChatListCollectionHandler extends BaseChatListCollectionHandler implements Runnable {

    private static final String TAG = "ChatListCollectionHandler";
    /**
     * Tag labels for the label bar, rebuilt wholesale by getLabelList on each successful tag
     * query.
     */
    private final CopyOnWriteArrayList<LabelModel> mLabelModels = new CopyOnWriteArrayList<>();
    /**
     * Models the user has ticked in edit mode; every batch action reads its targets from this
     * list, not from the models' isSelected flags.
     */
    protected CopyOnWriteArrayList<BaseChatModel> mSelectedChatModels = new CopyOnWriteArrayList<>();
    //    默认“全部”标签的标识
    private final String defaultTag = "All";
    //    获取页面数据数量
    private final int mSizePerPage = 20;
    //    最后一页同步时间
    private long mLastSyncTime = 0;
    /**
     * These hold the flags of the latest scheduled fetch. run() reads them later, on the main
     * thread, and hands them to sendRefreshEvent.
     */
    private boolean isLoadMore;
    private boolean isEventManual;
    /**
     * True from the moment a fetch is posted until run() starts; while set, further fetch requests
     * are dropped.
     */
    private boolean isTaskScheduled;
    /**
     * Edit mode flag copied into each newly created model, so conversations that arrive during
     * editing show the same state as the rest.
     */
    private boolean isEditState;

    /**
     * Registers for user data, chat, message and core events; stop() removes the same four
     * registrations.
     */
    public ChatListCollectionHandler(IChatListCollectionWrapper wrapper) {
        super(wrapper);
        RongUserInfoManager.getInstance().addUserDataObserver(this);
        ChatEventDispatcher.getInstance().addChatEventListener(this);
        MessageEventDispatcher.getInstance().addMessageEventListener(this);
        //  核心检测事件
        RongCoreEventDispatcher.getInstance().addObserverDispatcher(this);
    }

    @Override
    public void fetchChatList(boolean isLoadMore, boolean isEventManual) {
        // Only an automatic first-page load starts from an empty list; a manual pull or load-more
        // keeps the current models, which onCreateChatModels then updates in place.
        if (!isLoadMore && !isEventManual && !mUiChatModels.isEmpty()) {
            mUiChatModels.clear();
        }
        fetchChatList(isLoadMore, isEventManual, 0);
    }

    @Override
    public void fetchChatList(boolean isLoadMore, boolean isEventManual, long delayTime) {
        // A fetch is already pending, so this call is dropped. Its refresh event answers this
        // call's own flags, so a manual pull dropped here still ends.
        if (isTaskScheduled) {
            sendRefreshEvent(isLoadMore, isEventManual, false);
            return;
        }
        // The flags go into fields because run() takes no arguments; a later dropped call does not
        // overwrite them, so the pending fetch runs with the first call's flags.
        isTaskScheduled = true;
        this.isLoadMore = isLoadMore;
        this.isEventManual = isEventManual;
        if (delayTime == 0) {
            ContextHolder.getMainHandler().post(this);
        } else {
            ContextHolder.getMainHandler().postDelayed(this, delayTime);
        }
    }

    @Override
    public void run() {
        long time = 0;
        // A fresh load queries from time 0; a load-more starts from the sent time of the last
        // conversation of the previous page, which processChatList stored.
        if (isLoadMore) {
            time = mLastSyncTime;
        }
        // Cleared before the query starts, so a fetch requested while the query is in flight is
        // scheduled again rather than dropped.
        isTaskScheduled = false;
        final Conversation.ConversationType[] supportedTypes = ConfigCenter.getChatListConfig().getSupportedTypes();
        RongCoreClient.getInstance().getConversationListByPage(new IRongCoreCallback.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {

            }

            @Override
            public void onCallback(List<Conversation> conversations) {
                // The refresh event is sent before the page is processed, so a manual pull
                // finishes even when the page is empty; for example a load-more returning no
                // conversations reports LOAD_FINISH_AND_EMPTY.
                sendRefreshEvent(isLoadMore, isEventManual, conversations.isEmpty());
                if (conversations.isEmpty()) {
                    // An empty page still publishes the list when nothing is shown, so the screen
                    // can leave its loading state; with models already shown the list is left as
                    // it was.
                    if (mUiChatModels.isEmpty()) {
                        mWrapper.onChatListLoaded(mUiChatModels);
                    }
                    return;
                }
                processChatList(conversations);
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode errorCode) {
                // On failure only the manual pull is ended; the list is left unchanged.
                sendRefreshEvent(isLoadMore, isEventManual, false);
            }
        }, time, mSizePerPage, supportedTypes);
    }

    @Override
    protected void fetchSingleChat(@NonNull Conversation.ConversationType conversationType, @NonNull String targetId) {
        RongCoreClient.getInstance().getConversation(conversationType, targetId, new IRongCoreCallback.ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                if (conversation == null) {
                    return;
                }
                // A last message that failed but is queued in the resend manager is shown as
                // sending instead of failed.
                if (Objects.equals(conversation.getSentStatus(), Message.SentStatus.FAILED) && MessageResendManager.getInstance().needResend(conversation.getLatestMessageId())) {
                    conversation.setSentStatus(Message.SentStatus.SENDING);
                }
                MessageNotificationHelper.updateLevelMap(conversation);
                // Passing true sorts and republishes the list at once, since this conversation
                // arrives on its own rather than within a page.
                onCreateChatModels(conversation, true);
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode e) {

            }
        });
    }

    @Override
    protected void onConversationStatusChange(@NonNull ConversationStatus[] conversationStatus) {
        for (ConversationStatus status : conversationStatus) {
            final Conversation.ConversationType conversationType = status.getConversationType();
            final BaseChatModel oldItem = onFindConversationFromList(ConversationIdentifier.obtain(conversationType, status.getTargetId(), status.getChannelId()));
            // Conversations not yet in the list are loaded by a separate asynchronous lookup,
            // which publishes the list itself once it returns.
            if (oldItem == null) {
                fetchSingleChat(conversationType, status.getTargetId());
            } else {
                // Each setting is copied only when its key is present in the status map, so a
                // change carrying one setting leaves the other as it was.
                if (status.getStatus().get("2") != null) {
                    oldItem.mCore.setTop(status.isTop());
                }
                if (status.getStatus().get("1") != null) {
                    oldItem.mCore.setNotificationStatus(status.getNotifyStatus());
                    oldItem.mCore.setPushNotificationLevel(status.getNotificationLevel().getValue());
                }
                MessageNotificationHelper.updateLevelMap(oldItem.mCore);
                // Re-sorted per entry because a pin change moves the conversation between the
                // pinned and unpinned groups.
                sortUiChatList();
            }
        }
        // Published once after the loop, covering every in-place update made above.
        mWrapper.onChatListLoaded(mUiChatModels);
    }

    @Override
    protected BaseChatModel onFindConversationFromList(@NonNull ConversationIdentifier identifier) {
        Conversation.ConversationType conversationType = identifier.getType();
//         复制一份列表，只做遍历使用
        final List<BaseChatModel> baseChatModels = new ArrayList<>(mUiChatModels);
        // Matches on target id and type only; the channel id in the identifier is not compared,
        // and scanning from the end returns the last match if two models share both.
        for (int i = baseChatModels.size() - 1; i >= 0; i--) {
            final BaseChatModel model = baseChatModels.get(i);
            final Conversation uiCore = model.mCore;
            final Conversation.ConversationType uiType = uiCore.getConversationType();
            boolean isEquals = Objects.equals(uiCore.getTargetId(), identifier.getTargetId());
            if (isEquals && uiType.equals(conversationType)) {
                return model;
            }
        }
        return null;
    }

    @Override
    protected void onCreateChatModels(@NonNull Conversation conversation, boolean isRefreshData) {
        // 是否存在列表中
        BaseChatModel oldItem = onFindConversationFromList(ConversationIdentifier.obtain(conversation));
        // An existing model is updated rather than duplicated, so fetching the same page twice
        // leaves one model per conversation.
        if (oldItem != null) {
            oldItem.onConversationUpdate(conversation);
        } else {
            Conversation.ConversationType type = conversation.getConversationType();
            // SYSTEM and PRIVATE share the single-chat model; any other type is logged and gets no
            // model, so it never appears in the list.
            switch (type) {
                case SYSTEM:
                case PRIVATE:
                    SingleChatModel singleModel = new SingleChatModel(ContextHolder.getContext(), conversation);
                    singleModel.isEdit = isEditState;
                    mUiChatModels.add(singleModel);
                    break;
                case GROUP:
                    GroupChatModel groupModel = new GroupChatModel(ContextHolder.getContext(), conversation);
                    groupModel.isEdit = isEditState;
                    mUiChatModels.add(groupModel);
                    break;
                default:
                    RLog.d(TAG, "onCreateChatModels: Unsupported Types");
                    break;
            }
        }
        // Batch callers pass false and sort once after their loop, avoiding a sort per
        // conversation.
        if (isRefreshData) {
            sortUiChatList();
            mWrapper.onChatListLoaded(mUiChatModels);
        }
    }

    // 编辑状态的处理
    public void updateChatListEditStatus(boolean editState) {
        // Every model loses its selection on each switch, but the selected list is emptied only
        // when entering edit mode.
        this.isEditState = editState;
        for (BaseChatModel model : mUiChatModels) {
            model.isEdit = editState;
            model.isSelected = false;
        }
        if (editState) {
            mSelectedChatModels.clear();
        }
        mWrapper.onChatListLoaded(mUiChatModels);
    }

    public void selectChatClick(@NonNull BaseChatModel chatModel) {
        // Toggles membership, keeping the selected list and the model's isSelected flag in step;
        // both lists are republished so the row and the selection bar update together.
        if (chatModel.isSelected) {
            mSelectedChatModels.remove(chatModel);
            chatModel.isSelected = false;
        } else {
            mSelectedChatModels.add(chatModel);
            chatModel.isSelected = true;
        }
        mWrapper.onChatListLoaded(mUiChatModels);
        mWrapper.onSelectedChatListLoaded(mSelectedChatModels);
    }

    public void deleteSelectedChatList() {
        // Identifiers are built from the selection at call time, channel ids included.
        ChannelClient.getInstance().removeConversations(getConversationIdentifierList(), new IRongCoreCallback.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                if (!success) {
                    return;
                }
                // After the server removes the conversations, their remote messages are cleared as
                // well, and only then are the models dropped from the shown list.
                clearSelectedChatMessages();
                mUiChatModels.removeAll(mSelectedChatModels);
                sortUiChatList();
                mWrapper.onChatListLoaded(mUiChatModels);
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode errorCode) {

            }
        });
    }

    public void topSelectedChatList(boolean isTop) {
        ChannelClient.getInstance().setConversationsToTop(getConversationIdentifierList(), isTop, false, new IRongCoreCallback.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                if (!success) {
                    return;
                }
                // The pin flag is written into the models only after the server accepts it, and
                // the re-sort moves them into or out of the pinned group.
                for (BaseChatModel model : mSelectedChatModels) {
                    model.mCore.setTop(isTop);
                }
                sortUiChatList();
                mWrapper.onChatListLoaded(mUiChatModels);
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode errorCode) {

            }
        });

    }

    public void updateSelectedChatListReadStatus(boolean isRead) {
        // Marking unread is local only, with no server call; the count -1 and a stored flag let
        // processChatList restore the mark after a reload.
        if (!isRead) {
            for (BaseChatModel model : mSelectedChatModels) {
                model.mCore.setUnreadMessageCount(-1);
                //存储已读状态
                RongSpUtil.putBoolean(getReadCacheKey(model.mCore), true);
            }
            mWrapper.onChatListLoaded(mUiChatModels);
        } else {
            for (BaseChatModel model : mSelectedChatModels) {
                //清除本地存储的已读状态
                RongSpUtil.remove(getReadCacheKey(model.mCore));
                ConversationIdentifier identifier = ConversationIdentifier.obtain(model.mCore.getConversationType(), model.mCore.getTargetId(), "");
                // A model marked unread locally holds -1, so it takes the else branch and only has
                // its unread state cleared; for example counts 3 and -1 give one read receipt and
                // one local clear.
                if (model.mCore.getUnreadMessageCount() > 0) {
                    // 发送已读回执
                    MessageProcessor.quickSendReadReceipt(identifier);
                } else {
                    onClearedUnreadStatus(identifier);
                }
            }
        }
    }


    public void updateSelectedChatListNotificationStatus(boolean unmute) {
        IRongCoreEnum.PushNotificationLevel level;
        // Unmute maps to the all-messages level and mute to blocked; no level in between is used.
        if (unmute) {
            level = IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_ALL_MESSAGE;
        } else {
            level = IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_BLOCKED;
        }
        ChannelClient.getInstance().setConversationsNotificationLevel(getConversationIdentifierList(), level, new IRongCoreCallback.OperationCallback() {
            @Override
            public void onSuccess() {
                // The models change only after the server accepts the level; on failure a toast is
                // shown and the models keep their old level.
                for (BaseChatModel model : mSelectedChatModels) {
                    model.mCore.setPushNotificationLevel(level.getValue());
                }
                mWrapper.onChatListLoaded(mUiChatModels);
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode coreErrorCode) {
                ToastUtils.show(StringUtil.getString(R.string.rc_set_failed));
            }
        });
    }

    public void stop() {
        // Clears both lists, cancels a pending fetch and undoes the constructor's registrations,
        // after which the handler no longer receives dispatcher events.
        mLabelModels.clear();
        mUiChatModels.clear();
        ContextHolder.getMainHandler().removeCallbacks(this);
        RongUserInfoManager.getInstance().removeUserDataObserver(this);
        ChatEventDispatcher.getInstance().removeChatEventListener(this);
        MessageEventDispatcher.getInstance().removeMessageEventListener(this);
        //  移除核心检测事件
        RongCoreEventDispatcher.getInstance().removeObserverDispatcher(this);
    }

    private void clearSelectedChatMessages() {
        // Results are not reported back; deleteSelectedChatList drops the models whatever the
        // outcome here.
        ChannelClient.getInstance().clearRemoteMessages(getClearMessageOption(), true, new IRongCoreCallback.OperationCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode coreErrorCode) {

            }
        });
    }

    // 是否是手动刷新或加载更多
    private void sendRefreshEvent(boolean isLoadMore, boolean isEventManual, boolean isEmpty) {
        // Automatic fetches send no UI state; only manual pulls and load-mores end a spinner.
        if (!isEventManual) {
            return;
        }
        ChatEventState state;
        // A pull-to-refresh always ends with REFRESH_FINISH, even for an empty page; only
        // load-more tells empty from non-empty.
        if (!isLoadMore) {
            state = ChatEventState.REFRESH_FINISH;
        } else {
            if (isEmpty) {
                state = ChatEventState.LOAD_FINISH_AND_EMPTY;
            } else {
                state = ChatEventState.LOAD_FINISH;
            }
        }
        mWrapper.onSendChatUiState(new ChatUiEvent(state));
    }

    private void processChatList(List<Conversation> conversations) {
        // Needs a non-empty page, which onCallback checks first; the last conversation's sent time
        // becomes the start point of the next load-more.
        mLastSyncTime = conversations.get(conversations.size() - 1).getSentTime();
        for (Conversation conversation : conversations) {
            // Restores a local unread mark: a stored flag with a server count of 0 becomes -1
            // again, while a count above 0 is kept as the server reports it.
            if (RongSpUtil.getBoolean(getReadCacheKey(conversation)) && conversation.getUnreadMessageCount() == 0) {
                conversation.setUnreadMessageCount(-1);
            }
            onCreateChatModels(conversation, false);
        }
        sortUiChatList();
        mWrapper.onChatListLoaded(mUiChatModels);
    }

    private void sortUiChatList() {
        List<BaseChatModel> tempList = new ArrayList<>(mUiChatModels);
        // Pinned models come before unpinned ones, and within each group newer sent times come
        // first; for example pinned at 10, unpinned at 50 and unpinned at 30 sort as 10, 50, 30.
        Collections.sort(tempList, (o1, o2) -> {
            boolean isTop = o1.mCore.isTop() && o2.mCore.isTop();
            boolean isNotTop = !o1.mCore.isTop() && !o2.mCore.isTop();
            if (isTop || isNotTop) {
                return Long.compare(o2.mCore.getSentTime(), o1.mCore.getSentTime());
            } else if (o1.mCore.isTop() && !o2.mCore.isTop()) {
                return -1;
            } else if (!o1.mCore.isTop() && o2.mCore.isTop()) {
                return 1;
            } else {
                return 0;
            }
        });
        // Sorted on a copy and written back with one clear and one addAll.
        mUiChatModels.clear();
        mUiChatModels.addAll(tempList);
    }

    private List<ConversationIdentifier> getConversationIdentifierList() {
        List<ConversationIdentifier> identifierList = new ArrayList<>();
        for (BaseChatModel model : mSelectedChatModels) {
            Conversation core = model.mCore;
            ConversationIdentifier identifier = ConversationIdentifier.obtain(core.getConversationType(), core.getTargetId(), core.getChannelId());
            identifierList.add(identifier);
        }
        return identifierList;
    }

    private List<ClearMessageOption> getClearMessageOption() {
        List<ClearMessageOption> optionList = new ArrayList<>();
        for (BaseChatModel model : mSelectedChatModels) {
            Conversation core = model.mCore;
            ClearMessageOption option = new ClearMessageOption(core.getConversationType(), core.getTargetId(), core.getChannelId(), 0);
            optionList.add(option);
        }
        return optionList;
    }

    private String getReadCacheKey(Conversation conversation) {
        // Target id followed by the type's numeric value, so target id "u7" with a type value of 1
        // gives "u71".
        return conversation.getTargetId() + conversation.getConversationType().getValue();
    }

    private void getLabelList() {
        RongCoreClient.getInstance().getTags(new IRongCoreCallback.ResultCallback<List<TagInfo>>() {
            @Override
            public void onSuccess(List<TagInfo> tagInfoList) {
                mLabelModels.clear();
                // A default label using the same string for both fields always comes first, so the
                // bar has an entry even when the query returns null or no tags.
                mLabelModels.add(new LabelModel(new TagInfo(defaultTag, defaultTag), true));
                if (tagInfoList != null) {
                    for (TagInfo info : tagInfoList) {
                        mLabelModels.add(new LabelModel(info));
                    }
                }
                mWrapper.onLabelListLoaded(mLabelModels);
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode error) {

            }
        });
    }
}
