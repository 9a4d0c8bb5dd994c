/*
 * Binds every chat-list row from its BaseChatModel and the Conversation in mCore. It sets each
 * visible part on every call, so a recycled holder never keeps anything from the row it showed
 * before. Subclasses change the row through two hooks: getSummary builds the summary text, and
 * getSentStatusIcon maps the latest sent status to an icon, where 0 hides it. isItemViewType
 * accepts every model, and subclasses narrow that test.
 */
package com.valratra.im.uikit.chatlist.provider;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.base.BaseViewHolder;
import com.valratra.im.uikit.chatlist.model.BaseChatModel;
import com.valratra.im.uikit.config.ChatConfig;
import com.valratra.im.uikit.config.ConfigCenter;
import com.valratra.im.uikit.interfaces.IViewProvider;
import com.valratra.im.uikit.interfaces.IViewProviderListener;
import com.valratra.im.uikit.internal.utils.RongDateUtil;

import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.List;

/**
 * Default chat-list row: portrait, title, summary (a draft first, else the latest message with its
 * sender's name when the summary provider wants it), time, unread count or the dot of a row
 * marked unread by hand, mute mark, pinned background, the sent status of the latest message, and
 * the edit-mode check mark. Row clicks are handled by the adapter's item listeners.
 */
public class BaseChatListItemProvider implements IViewProvider<BaseChatModel> {
    /**
     * Counts above this value show as 99+. For example, 99 shows as 99 and 150 shows as 99+.
     */
    private static final int MAX_UNREAD_COUNT = 99;

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_chat_list, parent, false);
        return BaseViewHolder.createViewHolder(parent.getContext(), view);
    }

    @Override
    public boolean isItemViewType(BaseChatModel item) {
        return true;
    }

    @Override
    public void bindViewHolder(BaseViewHolder holder, BaseChatModel model, int position, List<BaseChatModel> list, IViewProviderListener<BaseChatModel> listener) {
        Context context = holder.getContext();
        Conversation conversation = model.mCore;
        // Both the visibility and the checked state are set on every bind, so a recycled holder
        // cannot keep another row's check state.
        holder.setVisible(R.id.rc_chat_list_selected, model.isEdit);
        holder.setSelected(R.id.rc_chat_list_selected, model.isSelected);
        // Pinned rows get the top background, and the else branch restores the normal background
        // on a holder that last showed a pinned row.
        holder.setBackgroundRes(R.id.rc_chat_list_item, conversation.isTop() ? R.drawable.rc_chat_list_top_bg_row : R.drawable.rc_chat_list_bg_row);

        ImageView portrait = holder.getView(R.id.rc_chat_list_portrait);
        // A null portrait url gives the local default, group or single, without calling the image
        // engine. Any non-null url, even an empty one, goes to the engine.
        if (model.getPortraitUrl() != null) {
            ConfigCenter.getFeatureConfig().getKitImageEngine().loadChatListPortrait(context, model.getPortraitUrl(), portrait, conversation);
        } else {
            portrait.setImageResource(Conversation.ConversationType.GROUP.equals(conversation.getConversationType())
                    ? R.drawable.rc_default_group_portrait : R.drawable.rc_default_portrait);
        }
        holder.setText(R.id.rc_chat_list_title, model.getTitle());
        // A sent time of 0 or less shows empty text instead of a formatted date.
        holder.setText(R.id.rc_chat_list_time, conversation.getSentTime() > 0 ? RongDateUtil.getFormatDate(conversation.getSentTime(), false) : "");
        holder.setText(R.id.rc_chat_list_summary, getSummary(context, model));

        // -1 is the marker of a chat marked unread by hand: it shows a dot instead of a count.
        int unreadCount = conversation.getUnreadMessageCount();
        // The count badge appears only for positive counts: 5 shows 5, 150 shows 99+, and both 0
        // and -1 hide it. The text is still set when the badge is hidden.
        holder.setVisible(R.id.rc_chat_list_unread_count, unreadCount > 0);
        holder.setText(R.id.rc_chat_list_unread_count, unreadCount > MAX_UNREAD_COUNT ? MAX_UNREAD_COUNT + "+" : String.valueOf(unreadCount));
        // The dot appears only for exactly -1. Any other negative count shows neither the badge
        // nor the dot.
        holder.setVisible(R.id.rc_chat_list_unread_dot, unreadCount == -1);
        // Only the blocked push level shows the mute mark, and every other level hides it.
        holder.setVisible(R.id.rc_chat_list_mute, conversation.getPushNotificationLevel() == IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_BLOCKED.getValue());

        // Goes through the overridable hook. A result of 0 hides the status view and leaves its
        // previous image in place, which stays hidden.
        int sentStatusIcon = getSentStatusIcon(conversation.getSentStatus());
        holder.setVisible(R.id.rc_chat_list_sent_status, sentStatusIcon != 0);
        if (sentStatusIcon != 0) {
            holder.setImageResource(R.id.rc_chat_list_sent_status, sentStatusIcon);
        }
    }

    /**
     * The draft, marked, when there is one; else the latest message's summary, after "name: " when
     * the model has a sender name and the summary provider shows names; "" with no message.
     */
    protected CharSequence getSummary(Context context, BaseChatModel model) {
        Conversation conversation = model.mCore;
        // A draft takes precedence over the latest message and is shown even when no latest
        // message exists.
        if (!TextUtils.isEmpty(conversation.getDraft())) {
            SpannableStringBuilder draft = new SpannableStringBuilder(context.getString(R.string.rc_chat_list_draft_row));
            // Only the label is coloured. The span covers the label's length before the draft is
            // appended, and EXCLUSIVE_EXCLUSIVE keeps the span from growing over the appended
            // text.
            draft.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.rc_red_row)), 0, draft.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return draft.append(' ').append(conversation.getDraft());
        }
        MessageContent latestMessage = conversation.getLatestMessage();
        // With no latest message the summary is empty text, and neither ChatConfig nor the sender
        // name is consulted.
        if (latestMessage == null) {
            return "";
        }
        ChatConfig chatConfig = ConfigCenter.getChatConfig();
        // ChatConfig builds the summary from the whole conversation, not from latestMessage alone.
        // latestMessage only decides whether a name is shown.
        CharSequence summary = chatConfig.getMessageSummary(context, conversation);
        String senderName = model.getSenderName();
        // Both conditions must hold. A sender name N and a summary S give "N: S", while a null
        // name or a false answer from the config gives S alone.
        if (senderName != null && chatConfig.isShowSummaryWithName(latestMessage)) {
            return new SpannableStringBuilder(senderName).append(": ").append(summary);
        }
        return summary;
    }

    /**
     * Icon of the latest message's sent status, 0 for none: sending and failed are marked.
     */
    @DrawableRes
    protected int getSentStatusIcon(Message.SentStatus sentStatus) {
        // READ and every other status fall through to 0 here. PrivateChatListItemProvider adds an
        // icon for READ.
        if (sentStatus == Message.SentStatus.SENDING) {
            return R.drawable.rc_chat_list_sending_row;
        } else if (sentStatus == Message.SentStatus.FAILED) {
            return R.drawable.rc_chat_list_failed_row;
        }
        return 0;
    }
}
