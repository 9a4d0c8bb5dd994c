/*
 * Builds and binds each chat message row: it inflates a shared outer row layout, lets a subclass
 * create and fill the inner bubble, and fills the common parts around that bubble itself.
 * onCreateViewHolder wraps the subclass's bubble holder in a MessageViewHolder and caches the chat
 * config in mChatConfig, which the bind helpers read, so a holder must be created before any bind.
 * bindViewHolder then sets the time, the sender name and portrait, the bubble background and
 * alignment, and the send and read status, in that order. It wires the click handlers and hands
 * the typed content to bindMessageContentViewHolder. Clicks go first to any configured
 * ChatBehaviorListener, then to the subclass hooks, and last to the IViewProviderListener with a
 * MessageClickType.
 */
package com.valratra.im.uikit.chat.provider;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.base.BaseViewHolder;
import com.valratra.im.uikit.chat.adapter.MessageViewHolder;
import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.config.ChatConfig;
import com.valratra.im.uikit.config.ConfigCenter;
import com.valratra.im.uikit.interfaces.ChatBehaviorListener;
import com.valratra.im.uikit.interfaces.IMessageProvider;
import com.valratra.im.uikit.interfaces.IViewProviderListener;
import com.valratra.im.uikit.internal.core.callback.IResultCallback;
import com.valratra.im.uikit.internal.core.dispatcher.MessageEventDispatcher;
import com.valratra.im.uikit.internal.resend.MessageResendManager;
import com.valratra.im.uikit.internal.utils.RongDateUtil;
import com.valratra.im.uikit.internal.widget.LoadProgressButton;

import io.rong.common.RLog;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.ReadReceiptInfoV4;
import io.rong.imlib.model.UserInfo;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.RecallNotificationMessage;

import java.util.List;

/**
 * 会话页面item
 * 最外层为 rc_item_message_list.xml
 * 里层为子类创建的气泡区域
 */
public abstract class BaseMessageItemProvider<T extends MessageContent> implements IMessageProvider<T> {
    /**
     * Log tag shared with subclasses, so their errors are logged under this base name.
     */
    protected static final String TAG = "BaseMessageItemProvider";
    /**
     * Set on every onCreateViewHolder call, not at construction; the bind helpers dereference it,
     * so binding before any holder has been created would fail.
     */
    protected ChatConfig mChatConfig;

    /**
     * Returns a MessageViewHolder in every case; the click and long-click code later casts the
     * holder to that type and relies on this.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //最外层的rc_item_message_list.xml
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_message_list, parent, false
        );
        //里层的气泡区域容器
        FrameLayout frameLayout = view.findViewById(R.id.rc_content);
        // The subclass gets the bubble container as parent so its layout can be inflated against
        // it. It may attach its own view or leave the adding to this method.
        BaseViewHolder viewHolder =  onCreateMessageContentViewHolder(frameLayout, viewType);

        // Adds the bubble view only if the subclass left the container empty, so a view the
        // subclass already attached is not added a second time. A null holder leaves the container
        // empty.
        if (viewHolder != null && frameLayout.getChildCount() == 0) {
            frameLayout.addView(viewHolder.itemView);
        }
        // Re-read on each creation so the helpers use the config current at the time the holder
        // was made.
        mChatConfig = ConfigCenter.getChatConfig();
        // The outer row and the bubble holder are kept together, so binding can reach both the row
        // views and the subclass's bubble views.
        return new MessageViewHolder(view.getContext(), view, viewHolder);
    }

    /**
     *由子类实现 创建气泡区域的viewHolder
     * @param parent 气泡区域的父viewGroup
     * @param viewType 气泡区域类型
     */
    protected abstract BaseViewHolder onCreateMessageContentViewHolder(ViewGroup parent, int viewType);


    /**
     * 是否为Item的ViewType，由子类实现的 isMessageViewType 判定
     */
    @Override
    public boolean isItemViewType(UiMessage item) {
        // Row type matching is decided only by the message content, through the subclass's
        // isMessageViewType.
        return isMessageViewType(item.getMessage().getContent());
    }

    /**
     * Binds one row. The order of the steps matters only in that the shared parts are filled
     * before the subclass binds its bubble, so the subclass can override any of them.
     */
    @Override
    public void bindViewHolder(final BaseViewHolder holder, final UiMessage uiMessage, final int position, final List<UiMessage> list, final IViewProviderListener<UiMessage> listener) {

        // Without a message or an outer listener nothing can be bound or wired, so the row is left
        // as it was.
        if (uiMessage == null || uiMessage.getMessage() == null || listener == null) {
            RLog.e(TAG, "uiMessage is null");
            return;
        }
        Message message = uiMessage.getMessage();
        // The selection box and the edit overlay follow edit mode on every bind, so a recycled row
        // also hides them when edit mode is off.
        holder.setVisible(R.id.rc_fl_selected,uiMessage.isEdit());//是否处于编辑模式
        holder.setVisible(R.id.rc_v_edit,uiMessage.isEdit());//是否处于编辑模式
        if (uiMessage.isEdit()){
            holder.setSelected(R.id.rc_selected,uiMessage.isSelected());//是否处于编辑模式
            // In edit mode the overlay takes taps and reports EDIT_CONTENT_CLICK instead of a
            // content click.
            holder.getView(R.id.rc_v_edit).setOnClickListener(v ->
                    listener.onViewClick(MessageClickType.EDIT_CONTENT_CLICK,v,position,uiMessage));
        }
        //是否是本人发出的消息
        boolean isSender = uiMessage.getMessage().getMessageDirection().equals(Message.MessageDirection.SEND);
        //初始化时间
        initTime(holder, isSender, message);

        //初始化用户信息
        initUserInfo(holder, uiMessage, position, list, listener, isSender);

        //初始化消息内容
        initContent(holder, isSender, uiMessage, list);

        //初始化消息状态
        initStatus(holder, uiMessage, position, listener, message, isSender);

        //item整体点击
        setContentClick(holder, uiMessage, position, list, listener);

        //item整体长按
        holder.getView(R.id.rc_content).setOnLongClickListener(v -> setContentLongClick(holder, uiMessage, position, list, listener, v));
        // The long-press handler goes on both the outer content frame and the bubble layout, so a
        // press on either one gives the same result.
        holder.getView(R.id.rc_ll_content).setOnLongClickListener(v -> setContentLongClick(holder, uiMessage, position, list, listener, v));

        //消息重发View点击
        holder.getView(R.id.rc_warning).setOnClickListener(v -> listener.onViewClick(MessageClickType.WARNING_CLICK, v, position, uiMessage));

        // Only a MessageViewHolder carries the bubble holder the subclass binds.
        // onCreateViewHolder always returns one, so the else branch only logs.
        if (holder instanceof MessageViewHolder) {
            T messageContent = null;
            try {
                // The cast is unchecked; the provider is only chosen for content that its
                // isMessageViewType accepted.
                messageContent = (T) uiMessage.getMessage().getContent();
            } catch (ClassCastException e) {
                RLog.e(TAG, "bindViewHolder MessageContent cast Exception, e:" + e);
            }
            // A message with no content skips the subclass bind, but the shared parts above are
            // still filled.
            if (messageContent != null) {
                //交由子类实现 气泡部分的填充
                bindMessageContentViewHolder(((MessageViewHolder) holder).getMessageContentViewHolder(), holder, messageContent, uiMessage, position, list, listener);
            } else {
                RLog.e(TAG, "bindViewHolder MessageContent cast Exception");
            }
        } else {
            RLog.e(TAG, "holder is not MessageViewHolder");
        }
        // Clears the message's change flag once the row reflects its current state.
        uiMessage.setChange(false);
    }

    @Override
    public boolean isSummaryType(MessageContent messageContent) {
        // Summary matching uses the same rule as row matching, so each provider claims the same
        // content types in both places.
        return isMessageViewType(messageContent);
    }

    @Override
    public boolean showSummaryWithName() {
        // By default a summary is shown with the sender's name; subclasses may override this.
        return true;
    }

    /**
     * 由子类实现 数据封装和事件处理
     * @param messageContentViewHolder 气泡部分的ViewHolder
     * @param ancestorViewHolder messagecontentViewHolder的父viewHolder
     */
    protected abstract void bindMessageContentViewHolder(BaseViewHolder messageContentViewHolder, BaseViewHolder ancestorViewHolder,
                                                         T messageContent, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener);

    /**
     * 上传进度条
     */
    void setUploadProgressButton(final LoadProgressButton uploadProgress, final View playView, final UiMessage uiMessage, final int position, final IViewProviderListener<UiMessage> listener) {
        // Needs the progress button itself; the play view may be null and is then skipped in every
        // branch.
        if (!checkViewsValid(uploadProgress)) {
            RLog.e(TAG, "checkViewsValid error," + uiMessage.getObjectName());
            return;
        }
        // Shows progress only while sending below 100. For example, SENDING at 40 shows the button
        // at 40 and hides the play view. SENDING at 100 falls to the last branch, which hides the
        // button and shows the play view.
        if (uiMessage.getMessage().getSentStatus().equals(Message.SentStatus.SENDING) && uiMessage.getProgress() < 100) {
            uploadProgress.setVisibility(View.VISIBLE);
            if (playView != null) {
                playView.setVisibility(View.GONE);
            }
            uploadProgress.setDeterminate();
            uploadProgress.setCurrentProgress(uiMessage.getProgress());
        } else if (uiMessage.getMessage().getSentStatus().equals(Message.SentStatus.FAILED)) {
            // A failed message that is queued for resend is shown as still uploading, with its
            // last progress value, instead of as finished.
            if (MessageResendManager.getInstance().needResend(uiMessage.getMessage().getMessageId())) {
                uploadProgress.setVisibility(View.VISIBLE);
                if (playView != null) {
                    playView.setVisibility(View.GONE);
                }
                uploadProgress.setDeterminate();
                uploadProgress.setCurrentProgress(uiMessage.getProgress());
            } else {
                uploadProgress.setVisibility(View.GONE);
                if (playView != null) {
                    playView.setVisibility(View.VISIBLE);
                }
                // When the button sits in the dedicated upload frame, that frame is hidden as
                // well, so it does not keep covering the bubble.
                if (uploadProgress.getParent() instanceof FrameLayout) {
                    FrameLayout parent = (FrameLayout) uploadProgress.getParent();
                    if (parent.getId() == R.id.rc_upload_parent) {
                        parent.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            uploadProgress.setVisibility(View.GONE);
            if (playView != null) {
                playView.setVisibility(View.VISIBLE);
            }
            if (uploadProgress.getParent() instanceof FrameLayout) {
                FrameLayout parent = (FrameLayout) uploadProgress.getParent();
                if (parent.getId() == R.id.rc_upload_parent) {
                    parent.setVisibility(View.GONE);
                }
            }
        }

        /**
         * 上传进度条的点击事件，主要在发送过程中取消发送消息。
         */
        uploadProgress.setOnClickListener(new LoadProgressButton.OnClickListener() {
            // Tapping cancel asks the dispatcher to stop the media send. Only when its callback
            // runs is the message dropped from the resend queue and reported as DELETE_CLICK, so
            // the row is removed only after the cancel was handled.
            @Override
            public void onCancelButtonClick(View v) {
                final Message message = uiMessage.getMessage();
                MessageEventDispatcher.getInstance().cancelSendMediaMessage(message, new IResultCallback<Boolean>() {
                    @Override
                    public void onResult() {
                        // Removing the message from the resend queue keeps needResend from
                        // treating it as pending afterwards.
                        MessageResendManager.getInstance().removeResendMessage(message.getMessageId());
                        if (listener != null) {
                            listener.onViewClick(MessageClickType.DELETE_CLICK, uploadProgress, position, uiMessage);
                        }
                    }
                });
            }
        });
    }

    /**
     * 消息整体item点击
     * @return boolean 是否已消费事件
     */
    protected abstract boolean onItemClick(final BaseViewHolder messageContentViewHolder, T messageContent, final UiMessage uiMessage, final int position, final List<UiMessage> list, final IViewProviderListener<UiMessage> listener);

    /**
     * 消息整体item长按
     */
    protected boolean onItemLongClick(final BaseViewHolder messageContentViewHolder, T messageContent, final UiMessage uiMessage, final int position, final List<UiMessage> list, final IViewProviderListener<UiMessage> listener) {
        // Default hook: returns false so that long presses fall through to the outer listener
        // unless a subclass consumes them.
        return false;
    }

    /**
     * 统一控制消息类型和provider对应性
     * 由各个子类实现该方法
     * 需要注意： 请勿在两个Provider中重复填写消息类型
     *
     * @param messageContent 消息类型
     * @return boolean
     */
    protected abstract boolean isMessageViewType(MessageContent messageContent);

    /**
     * 检查传入的View是否均不为null，未传入View时返回false
     */
    protected boolean checkViewsValid(View... exceptSelf) {
        // A null or empty argument counts as invalid, so callers must pass at least one view to
        // get true.
        if (exceptSelf == null || exceptSelf.length == 0) {
            return false;
        }

        // The first null view makes the result false.
        for (View view : exceptSelf) {
            if (view == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Formats the send time for the time label and colours it by direction: one text colour for
     * own messages, another for received ones.
     */
    private void initTime(BaseViewHolder holder, boolean isSender, Message message) {
        String time = RongDateUtil.getMessageFormatDate(message.getSentTime());
        holder.setText(R.id.rc_time, time);
        holder.setTextColor(R.id.rc_time, isSender ? ContextCompat.getColor(holder.getContext(), R.color.color_text_9) : ContextCompat.getColor(holder.getContext(), R.color.color_text_4));

    }

    /**
     * Sets portrait visibility and name visibility per conversation type, from the private or the
     * group settings. For other types those visibilities are left unchanged, while the name text,
     * its colour and the portrait handlers are still set.
     */
    private void initUserInfo(final BaseViewHolder holder, final UiMessage uiMessage, final int position, final List<UiMessage> list, final IViewProviderListener<UiMessage> listener, boolean isSender) {
        Conversation.ConversationType conversationType = uiMessage.getMessage().getConversationType();
        if (conversationType == Conversation.ConversationType.PRIVATE) {
            initPrivateUserInfoToPortrait(holder, uiMessage, list, isSender, mChatConfig.isAlignOwnMessagesLeft());
            holder.setVisible(R.id.rc_title, isSender ? mChatConfig.isDisplayOwnNickNameInPrivateChat() : mChatConfig.isDisplayOthersNickNameInPrivateChat());
        } else if (conversationType == Conversation.ConversationType.GROUP) {
            initGroupUserInfoToPortrait(holder, uiMessage, list, isSender, mChatConfig.isAlignOwnMessagesLeft());
            holder.setVisible(R.id.rc_title, isSender ? mChatConfig.isDisplayOwnNickNameInGroupChat() : mChatConfig.isDisplayOthersNickNameInGroupChat());
        }
        // The display name is set on every row, even when the settings above hide it.
        holder.setText(R.id.rc_title, uiMessage.getDisplayName());
        holder.setTextColor(R.id.rc_title, isSender ? ContextCompat.getColor(holder.getContext(), R.color.color_text_9) : ContextCompat.getColor(holder.getContext(), R.color.color_theme_1));

        // The portrait view is the one shown: own messages use the left one when aligned left.
        ImageView imageView = holder.getView(isSender && !mChatConfig.isAlignOwnMessagesLeft() ? R.id.rc_right_portrait : R.id.rc_left_portrait);
        UserInfo userInfo = uiMessage.getUserInfo();

        // The portrait image is loaded only when the user info has a portrait URI; otherwise the
        // image view is not touched.
        if (userInfo != null && userInfo.getPortraitUri() != null) {
            ConfigCenter.getFeatureConfig()
                    .getKitImageEngine()
                    .loadChatMessagePortrait(holder.getContext(),
                            userInfo.getPortraitUri().toString(),
                            imageView,
                            uiMessage.getMessage());
        }
        // Click and long-click handlers are set on both portrait views, whichever of them is
        // visible.
        setUserPortraitClick(holder, uiMessage, position, listener);
        setUserPortraitLongClick(holder, uiMessage, position, listener);
    }

    /**
     * Picks the bubble background in three layers. Configured right or left drawables win. The
     * built-in resources are used only when neither is configured. Finally, own messages aligned
     * left get the left-send drawable, which replaces whatever was set before.
     */
    private void initContent(final BaseViewHolder holder, boolean isSender, final UiMessage uiMessage, final List<UiMessage> list) {
        if (isSender && mChatConfig.getRightMessageBubbleDrawable() != null) {
            holder.setBackgroundDrawable(R.id.rc_ll_content, mChatConfig.getRightMessageBubbleDrawable());
        }
        if (!isSender && mChatConfig.getLeftMessageBubbleDrawable() != null) {
            holder.setBackgroundDrawable(R.id.rc_ll_content, mChatConfig.getLeftMessageBubbleDrawable());
        }
        // When the previous row is from the same sender on the same day, the "child" variant of
        // each built-in background is used, so consecutive bubbles can look grouped.
        boolean isUserEquals = equalsLastMessageUser(uiMessage, list);
        // The built-in backgrounds are used only when both custom drawables are null. If only one
        // of them is configured, messages in the other direction keep the background the row
        // already had.
        if (mChatConfig.getLeftMessageBubbleDrawable() == null && mChatConfig.getRightMessageBubbleDrawable() == null) {

            if (isSender) {
                holder.setBackgroundRes(R.id.rc_ll_content, isUserEquals ? R.drawable.rc_message_item_right_child_bg : R.drawable.rc_message_item_right_bg);
            } else {
                holder.setBackgroundRes(R.id.rc_ll_content, isUserEquals ? R.drawable.rc_message_item_left_child_bg : R.drawable.rc_message_item_left_bg);
            }
        }
        // For example, a sent message aligned left whose previous row is from the same user gets
        // rc_message_item_left_send_child_bg, unless a left-send drawable is configured.
        if (isSender && mChatConfig.isAlignOwnMessagesLeft()) {
            Drawable leftSendMessageBubbleDrawable = mChatConfig.getLeftSendMessageBubbleDrawable();
            Drawable drawable = ContextCompat.getDrawable(holder.getContext(), isUserEquals ? R.drawable.rc_message_item_left_send_child_bg : R.drawable.rc_message_item_left_send_bg);
            holder.setBackgroundDrawable(R.id.rc_ll_content, leftSendMessageBubbleDrawable != null ? leftSendMessageBubbleDrawable : drawable);
        }
        LinearLayout contentLayout = holder.getView(R.id.rc_ll_content_container);
        LinearLayout linearLayout = holder.getView(R.id.rc_ll_content);


        // With own messages aligned left, every row is START; otherwise sent rows go END and
        // received rows go START. The outer container and the bubble layout get the same gravity
        // so they stay in line.
        contentLayout.setGravity(mChatConfig.isAlignOwnMessagesLeft() ? Gravity.START : (isSender ? Gravity.END : Gravity.START));
        linearLayout.setGravity(mChatConfig.isAlignOwnMessagesLeft() ? Gravity.START : (isSender ? Gravity.END : Gravity.START));

    }

    /**
     * Sets the failure icon, the progress indicator, the sent icon and the read receipt from the
     * state value, the sent status and the resend queue.
     */
    private void initStatus(BaseViewHolder holder, final UiMessage uiMessage, final int position, final IViewProviderListener<UiMessage> listener, Message message, boolean isSender) {
        // The warning is shown only for a sent message in state 1 whose sent status is FAILED and
        // which is not waiting for a resend. A pending resend shows progress instead, see below.
        if (isSender && uiMessage.getState() == 1 && message.getSentStatus() == Message.SentStatus.FAILED) {
            if (!MessageResendManager.getInstance().needResend(uiMessage.getMessage().getMessageId())) {
                holder.setVisible(R.id.rc_warning, true);
                holder.setOnClickListener(R.id.rc_warning, v -> listener.onViewClick(MessageClickType.WARNING_CLICK, holder.getView(R.id.rc_warning), position, uiMessage));
            } else {
                holder.setVisible(R.id.rc_warning, false);
            }
        } else {
            holder.setVisible(R.id.rc_warning, false);
        }
        // Progress is shown for a sent message in state 2, or in state 1 while the resend queue
        // still holds it.
        holder.setVisible(R.id.rc_progress, (isSender && uiMessage.getState() == 2) || isSender && uiMessage.getState() == 1 && MessageResendManager.getInstance().needResend(uiMessage.getMessage().getMessageId()));
        // Read-status icons are only for own messages, and only when read receipts are enabled in
        // the feature config.
        boolean useReadReceipt = ConfigCenter.getFeatureConfig().isReadReceiptEnabled() && isSender;
        //发送成功且未读时显示
        holder.setVisible(R.id.rc_succeed, useReadReceipt && (uiMessage.getState() == 5 || uiMessage.getState() == 0) && message.getSentStatus() != Message.SentStatus.READ);

        // In private chats the receipt depends only on the READ sent status, so it and the sent
        // icon are never shown together.
        if (Conversation.ConversationType.PRIVATE.equals(message.getConversationType())) {
            //发送成功单聊已读为true ，发送成功未读为false
            holder.setVisible(R.id.rc_read_receipt, useReadReceipt && message.getSentStatus() == Message.SentStatus.READ);

        } else if (Conversation.ConversationType.GROUP.equals(message.getConversationType())) {
            //群聊获取已读数
            ReadReceiptInfoV4 readReceiptInfoV4 = message.getReadReceiptInfoV4();
            // Group read counts are hidden once the message is older than 30 days by its send
            // time.
            boolean isOver30Days = RongDateUtil.isOver30Days(uiMessage.getSentTime());
            boolean showReadCount = useReadReceipt && readReceiptInfoV4 != null && readReceiptInfoV4.getReadCount() > 0 && !isOver30Days;
            holder.setVisible(R.id.rc_read_receipt, showReadCount);
            // When a read count is shown, the sent icon computed above is hidden, so only one of
            // the two appears.
            if (showReadCount) holder.setVisible(R.id.rc_succeed, false);
        }

    }


    /**
     * 初始化私聊用户头像和名称显示
     *
     * @param holder
     * @param uiMessage
     * @param list
     * @param isSender
     */
    private void initPrivateUserInfoToPortrait(final BaseViewHolder holder, final UiMessage uiMessage, final List<UiMessage> list, boolean isSender, boolean isAlignOwnMessagesLeft) {
        // Consecutive rows from the same sender on the same day hide the avatar through
        // setHoldVisible, and other rows show it, whenever that side's avatar setting is on.
        boolean isUserEquals = equalsLastMessageUser(uiMessage, list);
        boolean displayOwnAvatarEnabled = mChatConfig.isDisplayOwnAvatarInPrivateChat();
        boolean displayOthersAvatarEnabled = mChatConfig.isDisplayOthersAvatarInPrivateChat();
        //自己发送且未左对齐时头像在右侧，否则在左侧
        if (isSender && !isAlignOwnMessagesLeft) {
            holder.setVisible(R.id.rc_left_portrait, false);
            if (displayOwnAvatarEnabled) {
                holder.setHoldVisible(R.id.rc_right_portrait, !isUserEquals);
            } else {
                holder.setVisible(R.id.rc_right_portrait, false);
            }
        } else {
            holder.setVisible(R.id.rc_right_portrait, false);
            if (displayOthersAvatarEnabled) {
                holder.setHoldVisible(R.id.rc_left_portrait, !isUserEquals);
            } else {
                holder.setVisible(R.id.rc_left_portrait, false);
            }

            // Alignment to the left then lets the own-avatar setting decide the left portrait,
            // replacing the value set just above.
            if (isAlignOwnMessagesLeft && displayOwnAvatarEnabled) {
                holder.setHoldVisible(R.id.rc_left_portrait, !isUserEquals);
            } else if (isAlignOwnMessagesLeft) {
                holder.setHoldVisible(R.id.rc_left_portrait, false);
            }
        }
    }

    /**
     * 初始化群聊用户头像和名称显示
     *
     * @param holder
     * @param uiMessage
     * @param list
     * @param isSender
     */
    private void initGroupUserInfoToPortrait(final BaseViewHolder holder, final UiMessage uiMessage, final List<UiMessage> list, boolean isSender, boolean isAlignOwnMessagesLeft) {
        // Same rules as the private-chat version, but read from the group-chat avatar settings.
        boolean isUserEquals = equalsLastMessageUser(uiMessage, list);
        boolean displayOthersAvatarEnabled = mChatConfig.isDisplayOthersAvatarInGroupChat();
        boolean displayOwnAvatarEnabled = mChatConfig.isDisplayOwnAvatarInGroupChat();
        //自己发送且未左对齐时头像在右侧，否则在左侧
        if (isSender && !isAlignOwnMessagesLeft) {
            holder.setVisible(R.id.rc_left_portrait, false);
            if (displayOwnAvatarEnabled) {
                holder.setHoldVisible(R.id.rc_right_portrait, !isUserEquals);
            } else {
                holder.setVisible(R.id.rc_right_portrait, false);
            }
        } else {
            holder.setVisible(R.id.rc_right_portrait, false);
            if (displayOthersAvatarEnabled) {
                holder.setHoldVisible(R.id.rc_left_portrait, !isUserEquals);
            } else {
                holder.setVisible(R.id.rc_left_portrait, false);
            }

            // As in the private version, left alignment lets the own-avatar setting replace the
            // left-portrait value set just above.
            if (isAlignOwnMessagesLeft && displayOwnAvatarEnabled) {
                holder.setHoldVisible(R.id.rc_left_portrait, !isUserEquals);
            } else if (isAlignOwnMessagesLeft) {
                holder.setHoldVisible(R.id.rc_left_portrait, false);
            }
        }
    }


    /**
     * Content taps go first to the configured ChatBehaviorListener; if it returns true nothing
     * else runs. Otherwise the subclass's onItemClick runs, and only when it returns false is
     * CONTENT_CLICK sent to the outer listener.
     */
    private void setContentClick(final BaseViewHolder holder, final UiMessage uiMessage, final int position, final List<UiMessage> list, final IViewProviderListener<UiMessage> listener) {
        holder.getView(R.id.rc_content).setOnClickListener(v -> {
            boolean intercepted = false;
            // The config is read again at tap time, so a behavior listener set after binding is
            // still used.
            ChatBehaviorListener chatClickListener = ConfigCenter.getChatConfig().getChatBehaviorListener();
            if (chatClickListener != null) {
                intercepted = chatClickListener.onMessageClick(holder.getContext(), v, uiMessage.getMessage());
            }
            if (intercepted) {
                return;
            }
            T messageContent = null;
            try {
                // Unlike the long-press path, onItemClick is called even when the content is null,
                // so subclass implementations receive a possibly null messageContent.
                messageContent = (T) uiMessage.getMessage().getContent();
            } catch (ClassCastException e) {
                RLog.e(TAG, "rc_content onClick MessageContent cast Exception, e:" + e);
            }
            //将点击事件转发到子类
            intercepted = onItemClick(((MessageViewHolder) holder).getMessageContentViewHolder(), messageContent, uiMessage, position, list, listener);
            //若子类未拦截点击事件，则将事件返回给调用者
            if (!intercepted) {
                listener.onViewClick(MessageClickType.CONTENT_CLICK, v, position, uiMessage);
            }
        });
    }

    /**
     * 设置消息内容的长按事件
     */
    private boolean setContentLongClick(final BaseViewHolder holder, final UiMessage uiMessage, final int position, final List<UiMessage> list, final IViewProviderListener<UiMessage> listener, final View v) {
        // Same order as a tap: behavior listener, then the subclass's onItemLongClick (only with
        // non-null content), then CONTENT_LONG_CLICK on the outer listener. Its return value
        // becomes the result.
        ChatBehaviorListener chatClickListener = ConfigCenter.getChatConfig().getChatBehaviorListener();
        boolean intercepted = false;
        if (chatClickListener != null) {
            intercepted = chatClickListener.onMessageLongClick(holder.getContext(), v, uiMessage.getMessage());
        }
        if (!intercepted) {
            T messageContent = null;
            try {
                messageContent = (T) uiMessage.getMessage().getContent();
            } catch (ClassCastException e) {
                RLog.e(TAG, "rc_content onLongClick MessageContent cast Exception, e:" + e);
            }
            if (messageContent != null) {
                intercepted = onItemLongClick(((MessageViewHolder) holder).getMessageContentViewHolder(), messageContent, uiMessage, position, list, listener);
            }
            if (!intercepted) {
                return listener.onViewLongClick(MessageClickType.CONTENT_LONG_CLICK, v, position, uiMessage);
            }
        }
        // Reached when the behavior listener or the subclass returned true.
        return false;
    }


    /**
     * 消息用户头像点击
     */
    private void setUserPortraitClick(final BaseViewHolder holder, final UiMessage uiMessage, final int position, final IViewProviderListener<UiMessage> listener) {
        // A portrait tap is forwarded as USER_PORTRAIT_CLICK only when a behavior listener is
        // configured and does not intercept it.
        holder.setOnClickListener(R.id.rc_left_portrait, v -> {
            ChatBehaviorListener chatClickListener = ConfigCenter.getChatConfig().getChatBehaviorListener();
            if (chatClickListener != null) {
                boolean intercepted = chatClickListener.onUserPortraitClick(holder.getContext(), uiMessage.getMessage());
                if (!intercepted) {
                    listener.onViewClick(MessageClickType.USER_PORTRAIT_CLICK, holder.getView(R.id.rc_left_portrait), position, uiMessage);
                }
            }
        });

        // Same handling for the right portrait, reporting the right portrait view.
        holder.setOnClickListener(R.id.rc_right_portrait, v -> {
            ChatBehaviorListener chatClickListener = ConfigCenter.getChatConfig().getChatBehaviorListener();
            if (chatClickListener != null) {
                boolean intercepted = chatClickListener.onUserPortraitClick(holder.getContext(), uiMessage.getMessage());
                if (!intercepted) {
                    listener.onViewClick(MessageClickType.USER_PORTRAIT_CLICK, holder.getView(R.id.rc_right_portrait), position, uiMessage);
                }
            }
        });
    }

    /**
     * 消息用户头像长按
     */
    private void setUserPortraitLongClick(final BaseViewHolder holder, final UiMessage uiMessage, final int position, final IViewProviderListener<UiMessage> listener) {
        // A long press on a portrait is intercepted if the behavior listener returns true, and
        // then reports false. With no behavior listener, it goes straight to the outer listener,
        // whose result is returned.
        holder.setOnLongClickListener(R.id.rc_left_portrait, v -> {
            ChatBehaviorListener chatClickListener = ConfigCenter.getChatConfig().getChatBehaviorListener();
            if (chatClickListener != null) {
                boolean intercepted = chatClickListener.onUserPortraitLongClick(holder.getContext(), uiMessage.getMessage());
                if (!intercepted) {
                    return listener.onViewLongClick(MessageClickType.USER_PORTRAIT_LONG_CLICK, holder.getView(R.id.rc_left_portrait), position, uiMessage);
                }
                return false;
            } else {
                return listener.onViewLongClick(MessageClickType.USER_PORTRAIT_LONG_CLICK, holder.getView(R.id.rc_left_portrait), position, uiMessage);
            }
        });

        // Same handling for the right portrait.
        holder.setOnLongClickListener(R.id.rc_right_portrait, v -> {
            ChatBehaviorListener chatClickListener = ConfigCenter.getChatConfig().getChatBehaviorListener();
            if (chatClickListener != null) {
                boolean intercepted = chatClickListener.onUserPortraitLongClick(holder.getContext(), uiMessage.getMessage());
                if (!intercepted) {
                    return listener.onViewLongClick(MessageClickType.USER_PORTRAIT_LONG_CLICK, holder.getView(R.id.rc_right_portrait), position, uiMessage);
                }
                return false;
            }
            return listener.onViewLongClick(MessageClickType.USER_PORTRAIT_LONG_CLICK, holder.getView(R.id.rc_right_portrait), position, uiMessage);
        });
    }

    /**
     * 上一条消息和自己为同一用户
     */
    private boolean equalsLastMessageUser(UiMessage uiMessage, List<UiMessage> list) {
        // Decides whether this row continues the previous one. It is used by both the bubble
        // background and the portrait visibility, so the two always agree.
        if (uiMessage == null || list.isEmpty()) {
            return false;
        }
        // Locates the row by a linear indexOf search based on equals. The first row, or one not in
        // the list, has no predecessor.
        int index = list.indexOf(uiMessage);
        if (index == -1 || index == 0) {
            return false;
        }
        UiMessage lastMessage = list.get(index - 1);
        MessageContent messageContent = lastMessage.getMessage().getContent();
        //上一条消息为撤回消息，不属于同一用户
        if (messageContent instanceof RecallNotificationMessage) {
            return false;
        }
        //上一条消息为小灰条消息，不属于同一用户
        if (messageContent instanceof InformationNotificationMessage) {
            return false;
        }

        UserInfo user = uiMessage.getUserInfo();
        UserInfo lastMessageUser = lastMessage.getUserInfo();
        // Missing user info or user ids count as different users.
        if (user == null || lastMessageUser == null) {
            return false;
        }
        String userId = user.getUserId();
        String lastUserId = lastMessageUser.getUserId();
        if (userId == null || lastUserId == null) {
            return false;
        }
        //上一条消息为同一用户,判断时间是否在同一天内
        if (userId.equals(lastUserId)) {
            // For example, two messages from the same user id, sent at 10:00 and at 10:05 on the
            // same date, give true. Sent on different dates, they give false, so the later one
            // shows its own avatar and full bubble.
            return RongDateUtil.isSameDay(uiMessage.getSentTime(), lastMessage.getSentTime());
        }
        return false;
    }
}
