/*
 * Keeps an in-memory list of chat-list models current by reacting to user and group info updates,
 * draft, unread and conversation changes, message send, download, recall, insert and delete
 * events, receipts and read-time syncs. Most handlers only pull the affected conversation's type
 * and target id and pass them to the subclass's fetchSingleChat. Handlers that remove entries or
 * patch a model change mUiChatModels directly and push the whole list to the wrapper.
 * onReceivedMessage sets mTime, and user-info updates are skipped while it holds the long offline
 * delay.
 */
package com.valratra.im.uikit.internal.core.chatlist.handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valratra.im.uikit.chatlist.model.BaseChatModel;
import com.valratra.im.uikit.internal.core.chat.event.MessageClearEvent;
import com.valratra.im.uikit.internal.core.chat.event.MessageDeleteEvent;
import com.valratra.im.uikit.internal.core.chat.event.MessageDownloadEvent;
import com.valratra.im.uikit.internal.core.chat.event.MessageInsertEvent;
import com.valratra.im.uikit.internal.core.chat.event.MessageRecallEvent;
import com.valratra.im.uikit.internal.core.chat.event.MessageRefreshEvent;
import com.valratra.im.uikit.internal.core.chat.event.MessageSendEvent;
import com.valratra.im.uikit.internal.core.chat.event.MessageSendMediaEvent;
import com.valratra.im.uikit.internal.core.context.ContextHolder;
import com.valratra.im.uikit.internal.core.wrappers.IChatListCollectionWrapper;
import com.valratra.im.uikit.internal.interfaces.IChatEventListener;
import com.valratra.im.uikit.internal.interfaces.IMessageEventListener;
import com.valratra.im.uikit.internal.interfaces.IRongCoreEventListener;
import com.valratra.im.uikit.internal.resend.MessageResendManager;
import com.valratra.im.uikit.internal.userinfo.RongUserInfoManager;
import com.valratra.im.uikit.internal.userinfo.model.GroupUserInfo;
import com.valratra.im.uikit.internal.utils.RongSpUtil;

import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.ConversationStatus;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.ReceivedProfile;
import io.rong.imlib.model.UserInfo;
import io.rong.imlib.typingmessage.TypingStatus;
import io.rong.message.RecallNotificationMessage;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Subclasses supply the loading, lookup and model-building steps; this base class only decides
 * when each one runs.
 */
public abstract class BaseChatListCollectionHandler
    implements RongUserInfoManager.UserDataObserver,
        IRongCoreEventListener,
        IMessageEventListener,
        IChatEventListener {

  /**
   * The copy-on-write list lets loops over the list run while handlers remove or add entries,
   * because each iterator reads a fixed snapshot.
   */
  protected final CopyOnWriteArrayList<BaseChatModel> mUiChatModels = new CopyOnWriteArrayList<>();
  protected final IChatListCollectionWrapper mWrapper;
  // 刷新会话信息延迟时间
  private static final long DELAY_MILLIS_TIME = 200;
  /**
   * Delay used when a received message is part of an unfinished offline batch; it also works as a
   * flag that stops user-info refreshes.
   */
  private final int mDelayRefreshTime = 5000;
  private static final int DEFAULT_TIME = 500;
  /**
   * Last refresh delay chosen by onReceivedMessage; it stays set until the next received message
   * replaces it.
   */
  private int mTime = DEFAULT_TIME;

  public BaseChatListCollectionHandler(IChatListCollectionWrapper wrapper) {
    this.mWrapper = wrapper;
  }

  /** 获取会话列表 */
  public abstract void fetchChatList(boolean isLoadMore, boolean isEventManual);

  /**
   * 获取会话列表
   *
   * @param time 延迟刷新时间(单位:毫秒)
   */
  public abstract void fetchChatList(boolean isLoadMore, boolean isEventManual, long time);

  // 获取单个会话
  protected abstract void fetchSingleChat(
      @NonNull final Conversation.ConversationType type, @NonNull final String targetId);

  // 创建会话数据
  protected abstract void onCreateChatModels(@NonNull Conversation conversation, boolean isRefreshData);

  // 会话状态发生变化
  protected abstract void onConversationStatusChange(@NonNull ConversationStatus[] statuses);

  // 从会话列表中找到指定会话
  @Nullable
  protected abstract BaseChatModel onFindConversationFromList(
      @NonNull ConversationIdentifier identifier);

  @Override
  public void onUserUpdate(UserInfo userInfo) {
    onUpdateUserInfo(userInfo);
  }

  @Override
  public void onGroupUpdate(Group group) {
    onUpdateUserInfo(group);
  }

  @Override
  public void onGroupUserInfoUpdate(GroupUserInfo groupUserInfo) {
    onUpdateUserInfo(groupUserInfo);
  }

  @Override
  public void onSaveDraft(@NonNull ConversationIdentifier identifier, @Nullable String content) {
    fetchSingleChat(identifier.getType(), identifier.getTargetId());
  }

  @Override
  public void onClearedMessage(@NonNull ConversationIdentifier identifier) {
    fetchSingleChat(identifier.getType(), identifier.getTargetId());
  }

  @Override
  public void onClearedUnreadStatus(@NonNull ConversationIdentifier identifier) {
    // The key is the target id followed by the type's integer value, so target "abc" with type
    // value 1 gives "abc1"; a stored flag under that key is removed before the conversation is
    // fetched again.
    String key = identifier.getTargetId() + identifier.getType().getValue();
    if (RongSpUtil.getBoolean(key)) {
      RongSpUtil.remove(key);
    }
    fetchSingleChat(identifier.getType(), identifier.getTargetId());
  }

  @Override
  public void onConversationRemoved(@NonNull ConversationIdentifier identifier) {
    // The entry is removed only if the subclass finds it in the current list; if it is not found,
    // the wrapper is not notified.
    BaseChatModel chatModel = onFindConversationFromList(identifier);
    if (chatModel != null) {
      // 删除此会话,更新列表
      mUiChatModels.remove(chatModel);
      mWrapper.onChatListLoaded(mUiChatModels);
    }
  }

  @Override
  public void onClearConversations(@NonNull Conversation.ConversationType... types) {
    List<Conversation.ConversationType> currentTypes = Arrays.asList(types);
    // The iterator reads a snapshot, so removing through the list inside the loop does not skip or
    // repeat entries; every model whose conversation type is in the given types is dropped.
    for (Iterator<BaseChatModel> iterator = mUiChatModels.iterator(); iterator.hasNext(); ) {
      BaseChatModel chatModel = iterator.next();
      if (currentTypes.contains(chatModel.mCore.getConversationType())) {
        mUiChatModels.remove(chatModel);
      }
    }
    mWrapper.onChatListLoaded(mUiChatModels);
  }

  @Override
  public void onMediaMessageStatusChange(
      int messageId,
      @NonNull ConversationIdentifier identifier,
      @NonNull Message.ReceivedStatus status) {
    fetchSingleChat(identifier.getType(), identifier.getTargetId());
  }

  @Override
  public void onUpdateConversationPushLevel(@NonNull ConversationIdentifier identifier) {
    fetchSingleChat(identifier.getType(), identifier.getTargetId());
  }

  @Override
  public void onSendMessage(@NonNull MessageSendEvent event) {
    Message message = event.getMessage();
    if (message == null) return;
    fetchSingleChat(message.getConversationType(), message.getTargetId());
  }

  @Override
  public void onSendMediaMessage(@NonNull MessageSendMediaEvent event) {
    // Progress ticks are ignored, so a refetch happens only for the other media send events.
    if (event.getEvent() == MessageSendMediaEvent.PROGRESS) {
      return;
    }
    Message message = event.getMessage();
    if (message == null) return;
    fetchSingleChat(message.getConversationType(), message.getTargetId());
  }

  @Override
  public void onDeleteMessage(@NonNull MessageDeleteEvent event) {
    getDeletedMessageConversation(event);
  }

  @Override
  public void onDownloadMessage(@NonNull MessageDownloadEvent event) {
    Message message = event.getMessage();
    if (message == null) return;
    Conversation.ConversationType type = message.getConversationType();
    String targetId = message.getTargetId();
    BaseChatModel chatModel =
        onFindConversationFromList(ConversationIdentifier.obtain(type, targetId, ""));
    // A refetch happens only when the downloaded message is the conversation's latest message,
    // since that is the one the list entry shows, and only for events other than progress.
    if (chatModel != null
        && chatModel.mCore.getLatestMessageId() == event.getMessage().getMessageId()) {
      if (event.getEvent() != MessageDownloadEvent.PROGRESS) {
        fetchSingleChat(message.getConversationType(), message.getTargetId());
      }
    }
  }

  @Override
  public void onRecallEvent(@NonNull MessageRecallEvent event) {
    fetchSingleChat(event.getConversationType(), event.getTargetId());
  }

  @Override
  public void onRefreshEvent(@NonNull MessageRefreshEvent event) {
    fetchSingleChat(event.getMessage().getConversationType(), event.getMessage().getTargetId());
  }

  @Override
  public void onInsertMessage(@NonNull MessageInsertEvent event) {
    Message message = event.getMessage();
    if (message == null) return;
    Conversation.ConversationType type = message.getConversationType();
    String targetId = message.getTargetId();
    // The conversation is fetched below whether or not it is found here.
    onFindConversationFromList(ConversationIdentifier.obtain(type, targetId, ""));

    // 无论会话是否存在,都需要重新拉取数据以便更换会话位置
    fetchSingleChat(message.getConversationType(), message.getTargetId());
  }

  @Override
  public void onClearMessages(@NonNull MessageClearEvent event) {
    fetchSingleChat(event.getConversationType(), event.getTargetId());
  }

  @Override
  public void onCancelSendMediaMessage(@NonNull Message message) {
    fetchSingleChat(message.getConversationType(), message.getTargetId());
  }

  @Override
  public void onChanged(IRongCoreListener.ConnectionStatusListener.ConnectionStatus status) {}

  @Override
  public void onReceivedMessage(Message message, ReceivedProfile profile) {
    // Live messages and the last message of an offline batch (no package and zero left) use the
    // 500 ms delay; any other offline message uses 5000 ms, so bursts of offline messages are
    // grouped into one delayed list fetch.
    if (!profile.isOffline()) {
      mTime = DEFAULT_TIME;
    } else {
      if (!profile.hasPackage() && profile.getLeft() == 0) {
        mTime = DEFAULT_TIME;
      } else {
        mTime = mDelayRefreshTime;
      }
    }
    fetchChatList(false, false, mTime);
  }

  @Override
  public void onMessageRecalled(Message message, RecallNotificationMessage recallNotification) {
    fetchSingleChat(message.getConversationType(), message.getTargetId());
  }

  @Override
  public void onStatusChanged(ConversationStatus[] conversationStatus) {
    onConversationStatusChange(conversationStatus);
  }

  @Override
  public void onPrivateMessageReceiptResponse(
      Conversation.ConversationType type, String targetId, String channelId, long timestamp) {
    // Only private conversations are handled; a read receipt for any other type is ignored.
    if (!Conversation.ConversationType.PRIVATE.equals(type)) return;
    BaseChatModel chatModel =
        onFindConversationFromList(ConversationIdentifier.obtain(type, targetId, channelId));
    if (chatModel == null) return;
    // The model is marked read only when its conversation's sent time equals the receipt
    // timestamp; for example, a receipt for time 1000 is ignored if the latest message was sent at
    // 1200.
    if (chatModel.mCore.getSentTime() == timestamp) {
      // 此处只更新了会话 sentStatus 为 Read
      chatModel.mCore.setSentStatus(Message.SentStatus.READ);
      mWrapper.onChatListLoaded(mUiChatModels);
    }
  }

  @Override
  public void onSyncConversationReadStatus(Message message, boolean success) {}

  @Override
  public void onSyncConversationReadTime(
      Conversation.ConversationType type, String targetId, String channelId, long timestamp) {
    // Conversations that are not in the list are skipped, so no lookup is made for them.
    BaseChatModel oldItem =
        onFindConversationFromList(ConversationIdentifier.obtain(type, targetId, channelId));
    if (oldItem == null) {
      return;
    }
    // The lookup is asynchronous; on success the existing model takes the new conversation and the
    // list is pushed again, and errors are ignored.
    RongCoreClient.getInstance()
        .getConversation(
            type,
            targetId,
            new IRongCoreCallback.ResultCallback<Conversation>() {
              @Override
              public void onSuccess(Conversation conversation) {
                // 替换 Conversation
                oldItem.onConversationUpdate(conversation);
                mWrapper.onChatListLoaded(mUiChatModels);
              }

              @Override
              public void onError(IRongCoreEnum.CoreErrorCode coreErrorCode) {}
            });
  }

  @Override
  public void onTypingStatusChanged(
      Conversation.ConversationType type, String targetId, Collection<TypingStatus> typingStatusSet) {}

  /** 更新 user、group 、group 群成员 */
  private void onUpdateUserInfo(Object object) {
    // Accepts UserInfo, Group or GroupUserInfo; any other type reaches no branch, but the list is
    // still pushed to the wrapper.
    if (object == null) return;
    // While mTime holds the offline delay, updates are skipped because an offline batch is still
    // arriving and a delayed full fetch is pending.
    if (mTime == mDelayRefreshTime) {
      return;
    }
    // Each model gets the update and decides whether it applies; the list is pushed once after the
    // loop, not once per model.
    for (final BaseChatModel chatModel : mUiChatModels) {
      if (object instanceof UserInfo) {
        chatModel.onUserInfoUpdate((UserInfo) object);
      } else if (object instanceof Group) {
        chatModel.onGroupInfoUpdate((Group) object);
      } else if (object instanceof GroupUserInfo) {
        chatModel.onGroupMemberUpdate((GroupUserInfo) object);
      }
    }
    mWrapper.onChatListLoaded(mUiChatModels);
  }

  /**
   * The conversation is fetched again after the delete, because the deleted messages may have been
   * the one the list shows; a null result or an error ends the work with no change.
   */
  private void getDeletedMessageConversation(final MessageDeleteEvent event) {
    RongCoreClient.getInstance()
        .getConversation(
            event.getConversationType(),
            event.getTargetId(),
            new IRongCoreCallback.ResultCallback<Conversation>() {
              @Override
              public void onSuccess(Conversation conversation) {
                if (conversation == null) {
                  return;
                }
                updateChatSentStatus(conversation, event.getMessageIds());
              }

              @Override
              public void onError(IRongCoreEnum.CoreErrorCode coreErrorCode) {}
            });
  }

  /**
   * The result depends on whether the latest message was deleted: with deleted ids [5, 7] and
   * latest id 7, a single-chat fetch is posted on the main handler after 200 ms and the method
   * returns; with latest id 9, the conversation is used as it is.
   */
  private void updateChatSentStatus(final Conversation conversation, final int[] deletedMessageIds) {
    for (int msgId : deletedMessageIds) {
      // The delay gives the local store time to choose a new latest message before the
      // conversation is fetched again.
      if (conversation.getLatestMessageId() == msgId) {
        ContextHolder.getMainHandler()
            .postDelayed(
                () -> {
                  fetchSingleChat(conversation.getConversationType(), conversation.getTargetId());
                },
                DELAY_MILLIS_TIME);
        return;
      }
    }
    // A failed latest message that the resend manager will retry is shown as sending instead of
    // failed before the models are rebuilt with isRefreshData set to true.
    if (Message.SentStatus.FAILED.equals(conversation.getSentStatus())) {
        if(MessageResendManager.getInstance().needResend(conversation.getLatestMessageId())) {
            conversation.setSentStatus(Message.SentStatus.SENDING);
        }
    }
    // Passed true for isRefreshData, the same as for received messages.
    onCreateChatModels(conversation, true);
  }
}
