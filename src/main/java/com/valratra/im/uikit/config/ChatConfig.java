/*
 * Holds the chat page's configuration: the registry that picks a view provider for each message,
 * the list used to build one-line message summaries, callbacks, bubble drawables, content colours
 * and display flags. The constructor fills the registry with built-in providers through
 * addMessageProvider, which puts each provider into both the view registry and the summary list so
 * the two stay in step, and replaceMessageProvider swaps an entry in both. Summary lookups walk
 * the summary list in registration order and fall back to a separate default provider that is
 * never part of that list. Creating an instance also registers four message content classes with
 * RongCoreClient.
 */
package com.valratra.im.uikit.config;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;

import androidx.annotation.ColorInt;

import com.valratra.im.uikit.base.provider.DefaultMessageItemProvider;
import com.valratra.im.uikit.base.provider.ProviderManager;
import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.chat.provider.CombineV2MessageItemProvider;
import com.valratra.im.uikit.chat.provider.FileMessageItemProvider;
import com.valratra.im.uikit.chat.provider.GifMessageItemProvider;
import com.valratra.im.uikit.chat.provider.GroupNotificationMessageItemProvider;
import com.valratra.im.uikit.chat.provider.HQVoiceMessageItemProvider;
import com.valratra.im.uikit.chat.provider.HistoryDivMessageItemProvider;
import com.valratra.im.uikit.chat.provider.ImageMessageItemProvider;
import com.valratra.im.uikit.chat.provider.InformationNotificationMessageItemProvider;
import com.valratra.im.uikit.chat.provider.RecallNotificationMessageItemProvider;
import com.valratra.im.uikit.chat.provider.ReferenceMessageItemProvider;
import com.valratra.im.uikit.chat.provider.SightMessageItemProvider;
import com.valratra.im.uikit.chat.provider.TextMessageItemProvider;
import com.valratra.im.uikit.chat.provider.UnknownMessageItemProvider;
import com.valratra.im.uikit.chat.provider.VoiceMessageItemProvider;
import com.valratra.im.uikit.chat.sticker.StickerMessage;
import com.valratra.im.uikit.chat.sticker.StickerMessageItemProvider;
import com.valratra.im.uikit.interfaces.ChatBehaviorListener;
import com.valratra.im.uikit.interfaces.IChatListSummaryProvider;
import com.valratra.im.uikit.interfaces.IMessageProvider;
import com.valratra.im.uikit.interfaces.StickerViewDataProvider;
import com.valratra.im.uikit.internal.preview.combineV1.CombineV1MessageItemProvider;

import io.rong.imlib.RongCoreClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CombineV2Message;
import io.rong.message.SightMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatConfig {
    /**
     * View registry for chat rows; its default provider is set in initMessageProvider before any
     * typed provider is added, and addMessageProvider and replaceMessageProvider keep it aligned
     * with the summary list.
     */
    private final ProviderManager<UiMessage> mMessageListProvider = new ProviderManager<>();
    /**
     * Fallback used by both getMessageSummary overloads when the matching provider returns null;
     * it is the view registry's default but is deliberately kept out of the summary list, so it
     * never takes part in the matching loops.
     */
    private final IMessageProvider<MessageContent> mDefaultMessageProvider = new DefaultMessageItemProvider();
    /**
     * Summary providers in registration order. Copy-on-write iteration works on a snapshot, so a
     * provider added or replaced while a summary loop is running does not change that loop's
     * result.
     */
    private final CopyOnWriteArrayList<IChatListSummaryProvider> mConversationSummaryProviders = new CopyOnWriteArrayList<>();
    private ChatBehaviorListener mChatBehaviorListener;
    private StickerViewDataProvider stickerViewDataProvider;

    // 聊天页消息气泡
    private Drawable mLeftMessageBubbleDrawable;
    /**
     * The bubble drawables stay null, and the content colours stay 0, until their setters are
     * called; this class supplies no fallback for any of them.
     */
    private Drawable mRightMessageBubbleDrawable;
    private Drawable mLeftSendMessageBubbleDrawable;


    // 聊天页消息内容颜色 左侧和右侧
    @ColorInt
    private int mLeftMessageContentColor;
    @ColorInt
    private int mRightMessageContentColor;

    // 显示头像
    private boolean isDisplayOwnAvatarInPrivateChat;
    /**
     * Of the eight avatar and nickname flags, only the two that cover other users in group chats
     * start true; every other one starts false.
     */
    private boolean isDisplayOthersAvatarInPrivateChat;
    private boolean isDisplayOwnAvatarInGroupChat;
    private boolean isDisplayOthersAvatarInGroupChat = true;
    // 显示昵称
    private boolean isDisplayOwnNickNameInPrivateChat;
    private boolean isDisplayOthersNickNameInPrivateChat;
    private boolean isDisplayOwnNickNameInGroupChat;
    private boolean isDisplayOthersNickNameInGroupChat = true;
    // 消息是否居左侧显示
    private boolean isAlignOwnMessagesLeft;
    // 聊天界面初始加载时是否显示第一次聊天
    private boolean isShowFirstMessagesOnPageLoad = true;
    // 删除消息的时间间隔（支持自定义撤回时间）
    private int mMessageDeleteOnAllDevicesInterval = 120;


    /**
     * Providers are set up first, then SightMessage, VoiceMessage, StickerMessage and
     * CombineV2Message are registered with RongCoreClient in a single call, so each time this
     * config is constructed that registration runs as well.
     */
    ChatConfig() {
        initMessageProvider();
        // 注册自定义消息类型
        List<Class<? extends MessageContent>> messageContents = new ArrayList<>();
        messageContents.add(SightMessage.class);
        messageContents.add(VoiceMessage.class);
        messageContents.add(StickerMessage.class);
        messageContents.add(CombineV2Message.class);
        RongCoreClient.registerMessageType(messageContents);
    }

    /**
     * The default provider must be set before the typed ones. Add order matters for summaries:
     * getMessageSummary keeps the last matching provider while isShowSummaryWithName stops at the
     * first, so where two built-ins accept the same content the later one supplies the text and
     * the earlier one decides the name flag.
     */
    private void initMessageProvider() {
        mMessageListProvider.setDefaultProvider(mDefaultMessageProvider);
        addMessageProvider(new TextMessageItemProvider());
        addMessageProvider(new ImageMessageItemProvider());
        addMessageProvider(new GifMessageItemProvider());
        addMessageProvider(new InformationNotificationMessageItemProvider());
        addMessageProvider(new RecallNotificationMessageItemProvider());
        addMessageProvider(new FileMessageItemProvider());
        addMessageProvider(new SightMessageItemProvider());
        addMessageProvider(new CombineV1MessageItemProvider());
        addMessageProvider(new CombineV2MessageItemProvider());
        addMessageProvider(new ReferenceMessageItemProvider());
        addMessageProvider(new VoiceMessageItemProvider());
        addMessageProvider(new HQVoiceMessageItemProvider());
        addMessageProvider(new HistoryDivMessageItemProvider());
        addMessageProvider(new StickerMessageItemProvider());
        addMessageProvider(new UnknownMessageItemProvider());
        addMessageProvider(new GroupNotificationMessageItemProvider());
    }

    /**
     * Adds to the view registry and appends to the summary list; null is ignored and duplicates
     * are not checked. A provider added after construction sits after all built-ins, so in
     * getMessageSummary it overrides a built-in that accepts the same content, while
     * isShowSummaryWithName still reads the built-in's answer.
     */
    public void addMessageProvider(IMessageProvider<? extends MessageContent> provider) {
        if (provider != null) {
            mMessageListProvider.addProvider(provider);
            mConversationSummaryProviders.add(provider);
        }
    }

    /**
     * 替换聊天页面Provider
     *
     * @param oldProviderClass 旧Provider信息
     * @param newProvider      新Provider
     */
    public void replaceMessageProvider(Class oldProviderClass, IMessageProvider newProvider) {
        // The view registry is updated first, whatever the summary list holds. The summary list is
        // then searched for the first entry whose runtime class equals oldProviderClass exactly,
        // so a subclass instance does not match. Only that one entry is replaced, in place,
        // keeping its position in the matching order; if no entry matches, the summary list is
        // left unchanged.
        mMessageListProvider.replaceProvider(oldProviderClass, newProvider);
        int index = -1;
        for (int i = 0; i < mConversationSummaryProviders.size(); i++) {
            IChatListSummaryProvider item = mConversationSummaryProviders.get(i);
            if (item.getClass().equals(oldProviderClass)) {
                index = i;
                break;
            }

        }
        if (index != -1) {
            mConversationSummaryProviders.set(index, newProvider);
        }

    }

    public Spannable getMessageSummary(Context context, MessageContent messageContent) {
        // Starts as an empty string; when no provider accepts the content, this empty value, not
        // the default summary, is what gets returned.
        Spannable spannable = new SpannableString("");
        // The default summary is computed before the null check, so the default provider is called
        // even when messageContent is null; null content then returns the empty string rather than
        // this default.
        Spannable defaultSpannable = mDefaultMessageProvider.getSummarySpannable(context, messageContent);
        if (messageContent == null) {
            return spannable;
        }
        // Every provider is asked, and each match overwrites the previous result, so the last
        // matching provider wins. Example: if the providers at positions 3 and 9 both accept the
        // content, position 9's text is used, and if it returns null the default summary is
        // returned even though position 3 produced text.
        for (IChatListSummaryProvider<MessageContent> item : mConversationSummaryProviders) {
            if (item.isSummaryType(messageContent)) {
                spannable = item.getSummarySpannable(context, messageContent);
            }
        }
        //  摘要为空时使用默认摘要
        return spannable == null ? defaultSpannable : spannable;
    }

    /*
     * 获取消息摘要内容
     *
     * @param context      上下文
     * @param conversation 会话
     */
    public Spannable getMessageSummary(Context context, Conversation conversation) {
        // conversation is dereferenced here and below without a null check, so callers must pass a
        // non-null one. A conversation with no latest message yields the empty string, not the
        // default.
        Spannable spannable = new SpannableString("");
        Spannable defaultSpannable = mDefaultMessageProvider.getSummarySpannable(context, conversation);
        if (conversation.getLatestMessage() == null) {
            return spannable;
        }
        for (IChatListSummaryProvider<MessageContent> item : mConversationSummaryProviders) {
            // Matching tests only the latest message's content, but the chosen provider receives
            // the whole conversation; as in the other overload, the last match wins and a null
            // result falls back to the default.
            if (item.isSummaryType(conversation.getLatestMessage())) {
                spannable = item.getSummarySpannable(context, conversation);
            }
        }
        //  摘要为空时使用默认摘要
        return spannable == null ? defaultSpannable : spannable;
    }

    // 消息是否显示用户名和消息内容
    public boolean isShowSummaryWithName(MessageContent messageContent) {
        // Unlike getMessageSummary, the first matching provider decides and the loop stops there;
        // content that no provider accepts gets false.
        for (IChatListSummaryProvider<MessageContent> item : mConversationSummaryProviders) {
            if (item.isSummaryType(messageContent)) {
                return item.showSummaryWithName();
            }
        }
        return false;
    }

    /**
     * Returns the live registry itself; providers added straight to it do not reach the summary
     * list, unlike those added through addMessageProvider.
     */
    public ProviderManager<UiMessage> getMessageListProvider() {
        return mMessageListProvider;
    }

    public ChatBehaviorListener getChatBehaviorListener() {
        return mChatBehaviorListener;
    }

    public void setChatBehaviorListener(ChatBehaviorListener chatBehaviorListener) {
        this.mChatBehaviorListener = chatBehaviorListener;
    }

    public void setStickerViewDataProvider(StickerViewDataProvider stickerViewDataProvider) {
        this.stickerViewDataProvider = stickerViewDataProvider;
    }

    public StickerViewDataProvider getStickerViewDataProvider() {
        return stickerViewDataProvider;
    }


    public Drawable getLeftMessageBubbleDrawable() {
        return mLeftMessageBubbleDrawable;
    }

    public void setLeftMessageBubbleDrawable(Drawable leftMessageBubbleDrawable) {
        this.mLeftMessageBubbleDrawable = leftMessageBubbleDrawable;
    }

    public Drawable getRightMessageBubbleDrawable() {
        return mRightMessageBubbleDrawable;
    }

    public void setRightMessageBubbleDrawable(Drawable rightMessageBubbleDrawable) {
        this.mRightMessageBubbleDrawable = rightMessageBubbleDrawable;
    }

    public Drawable getLeftSendMessageBubbleDrawable() {
        return mLeftSendMessageBubbleDrawable;
    }

    public void setLeftSendMessageBubbleDrawable(Drawable leftSendMessageBubbleDrawable) {
        this.mLeftSendMessageBubbleDrawable = leftSendMessageBubbleDrawable;
    }

    @ColorInt
    public int getLeftMessageContentColor() {
        return mLeftMessageContentColor;
    }

    public void setLeftMessageContentColor(@ColorInt int leftMessageContentColor) {
        this.mLeftMessageContentColor = leftMessageContentColor;
    }

    @ColorInt
    public int getRightMessageContentColor() {
        return mRightMessageContentColor;
    }

    public void setRightMessageContentColor(@ColorInt int rightMessageContentColor) {
        this.mRightMessageContentColor = rightMessageContentColor;
    }


    public boolean isDisplayOwnAvatarInPrivateChat() {
        return isDisplayOwnAvatarInPrivateChat;
    }

    public void setDisplayOwnAvatarInPrivateChat(boolean displayOwnAvatarInPrivateChat) {
        isDisplayOwnAvatarInPrivateChat = displayOwnAvatarInPrivateChat;
    }

    public boolean isDisplayOthersAvatarInPrivateChat() {
        return isDisplayOthersAvatarInPrivateChat;
    }

    public void setDisplayOthersAvatarInPrivateChat(boolean displayOthersAvatarInPrivateChat) {
        isDisplayOthersAvatarInPrivateChat = displayOthersAvatarInPrivateChat;
    }

    public boolean isDisplayOwnAvatarInGroupChat() {
        return isDisplayOwnAvatarInGroupChat;
    }

    public void setDisplayOwnAvatarInGroupChat(boolean displayOwnAvatarInGroupChat) {
        isDisplayOwnAvatarInGroupChat = displayOwnAvatarInGroupChat;
    }

    public boolean isDisplayOthersAvatarInGroupChat() {
        return isDisplayOthersAvatarInGroupChat;
    }

    public void setDisplayOthersAvatarInGroupChat(boolean displayOthersAvatarInGroupChat) {
        isDisplayOthersAvatarInGroupChat = displayOthersAvatarInGroupChat;
    }

    public boolean isDisplayOwnNickNameInPrivateChat() {
        return isDisplayOwnNickNameInPrivateChat;
    }

    public void setDisplayOwnNickNameInPrivateChat(boolean displayOwnNickNameInPrivateChat) {
        isDisplayOwnNickNameInPrivateChat = displayOwnNickNameInPrivateChat;
    }

    public boolean isDisplayOthersNickNameInPrivateChat() {
        return isDisplayOthersNickNameInPrivateChat;
    }

    public void setDisplayOthersNickNameInPrivateChat(boolean displayOthersNickNameInPrivateChat) {
        isDisplayOthersNickNameInPrivateChat = displayOthersNickNameInPrivateChat;
    }

    public boolean isDisplayOwnNickNameInGroupChat() {
        return isDisplayOwnNickNameInGroupChat;
    }

    public void setDisplayOwnNickNameInGroupChat(boolean displayOwnNickNameInGroupChat) {
        isDisplayOwnNickNameInGroupChat = displayOwnNickNameInGroupChat;
    }

    public boolean isDisplayOthersNickNameInGroupChat() {
        return isDisplayOthersNickNameInGroupChat;
    }

    public void setDisplayOthersNickNameInGroupChat(boolean displayOthersNickNameInGroupChat) {
        isDisplayOthersNickNameInGroupChat = displayOthersNickNameInGroupChat;
    }

    public boolean isAlignOwnMessagesLeft() {
        return isAlignOwnMessagesLeft;
    }

    public void setAlignOwnMessagesLeft(boolean alignOwnMessagesLeft) {
        isAlignOwnMessagesLeft = alignOwnMessagesLeft;
    }

    /**
     * Defaults to true, unlike most other flags in this class.
     */
    public boolean isShowFirstMessagesOnPageLoad() {
        return isShowFirstMessagesOnPageLoad;
    }

    public void setShowFirstMessagesOnPageLoad(boolean showFirstMessagesOnPageLoad) {
        isShowFirstMessagesOnPageLoad = showFirstMessagesOnPageLoad;
    }

    public int getMessageDeleteOnAllDevicesInterval() {
        return mMessageDeleteOnAllDevicesInterval;
    }

    /**
     * The default interval is 120; any int, including zero or a negative value, is stored without
     * a check.
     */
    public void setMessageDeleteOnAllDevicesInterval(int messageRecallInterval) {
        this.mMessageDeleteOnAllDevicesInterval = messageRecallInterval;
    }
}
