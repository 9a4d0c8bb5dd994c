/*
 * Holds conversation-list settings: which conversation types are listed, a pinned-count limit, a
 * pinned-label flag, a notification wipe-out flag, a behaviour listener and the ProviderManager
 * that supplies list row views. The constructor seeds the manager with a private-chat provider and
 * a base default provider; setChatListItemProvider inserts extra providers ahead of the rest, and
 * setChatListProviderManager swaps out the whole manager.
 */
package com.valratra.im.uikit.config;

import com.valratra.im.uikit.base.provider.ProviderManager;
import com.valratra.im.uikit.chatlist.model.BaseChatModel;
import com.valratra.im.uikit.chatlist.provider.BaseChatListItemProvider;
import com.valratra.im.uikit.chatlist.provider.PrivateChatListItemProvider;
import com.valratra.im.uikit.interfaces.ChatListBehaviorListener;
import com.valratra.im.uikit.interfaces.IViewProvider;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表配置
 */
public class ChatListConfig {
    // 会话列表置顶标签是否显示
    private boolean isShowChatListLabel = false;
    /**
     * Integer.MAX_VALUE until setMaxChatListTopCount is called, which clamps negatives to 0: -3
     * becomes 0, while 5 stays 5. The pinned-count and label accessors are private, so only this
     * class can reach them.
     */
    private int mMaxChatListTopCount = Integer.MAX_VALUE;
    private boolean isWipeOutNotificationMessage;
    //设置支持的会话列表
    private Conversation.ConversationType[] mSupportedTypes = {Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP, Conversation.ConversationType.SYSTEM};
    private ProviderManager<BaseChatModel> mProviderManager;
    private ChatListBehaviorListener mChatListBehaviorListener;

    ChatListConfig() {
        List<IViewProvider<BaseChatModel>> providerList = new ArrayList<>();
        providerList.add(new PrivateChatListItemProvider());
        // The private-chat provider is the only typed provider added here;
        // BaseChatListItemProvider is registered as the default rather than as a list entry.
        mProviderManager = new ProviderManager<>(providerList);
        mProviderManager.setDefaultProvider(new BaseChatListItemProvider());
    }

    /**
     * 设置会话列表置顶会话个数
     */
    private void setMaxChatListTopCount(int maxCount) {
        mMaxChatListTopCount = Math.max(maxCount, 0);
    }

    /**
     * 会话列表是否显示置顶标签
     */
    private void setShowChatListLabel(boolean isShow) {
        isShowChatListLabel = isShow;
    }

    /**
     * 获取会话列表置顶会话个数
     */
    private int getMaxChatListTopCount() {
        return mMaxChatListTopCount;
    }


    /**
     * 会话列表是否显示置顶标签
     */
    private boolean isShowChatListLabel() {
        return isShowChatListLabel;
    }

    public boolean isWipeOutNotificationMessage() {
        return isWipeOutNotificationMessage;
    }

    public void setWipeOutNotificationMessage(boolean isWipeOutNotificationMessage) {
        this.isWipeOutNotificationMessage = isWipeOutNotificationMessage;
    }

    /**
     * The default list is private, group and system. The array reference is stored as given, with
     * no null or empty check, and getSupportedTypes returns that same array, so later edits to it
     * by a caller show through here.
     */
    public void setSupportedTypes(Conversation.ConversationType[] supportedTypes) {

        mSupportedTypes = supportedTypes;
    }

    public Conversation.ConversationType[] getSupportedTypes() {
        return mSupportedTypes;
    }

    /**
     * Despite the name, this adds a provider to the current manager and does not replace one. It
     * goes first, so it takes the rows it claims from the built-in providers.
     */
    public void setChatListItemProvider(BaseChatListItemProvider provider) {
        mProviderManager.addProvider(0, provider);
    }

    /**
     * Replacing the manager drops the providers installed by the constructor and any added through
     * setChatListItemProvider; later setChatListItemProvider calls insert into the new manager.
     */
    public void setChatListProviderManager(ProviderManager<BaseChatModel> providerManager) {
        this.mProviderManager = providerManager;
    }

    public ProviderManager<BaseChatModel> getProviderManager() {
        return mProviderManager;
    }

    public ChatListBehaviorListener getChatListBehaviorListener() {
        return mChatListBehaviorListener;
    }

    public void setChatListBehaviorListener(ChatListBehaviorListener chatListBehaviorListener) {
        this.mChatListBehaviorListener = chatListBehaviorListener;
    }
}
