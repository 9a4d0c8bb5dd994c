/*
 * Renders reply messages as a quote block above the reply text. The quote shows the referred
 * sender's display name and a summary of the referred content from mChatConfig.getMessageSummary.
 * The reply text is coloured by the same rule as a text bubble. A tap on the quote looks up the
 * referred message by unique id in the list passed to the bind; a long press on the quote is
 * forwarded to the outer bubble.
 */
package com.valratra.im.uikit.chat.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.base.BaseViewHolder;
import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.interfaces.IViewProviderListener;
import com.valratra.im.uikit.internal.userinfo.RongUserInfoManager;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ReferenceMessage;

import java.util.List;

/**
 * Reply bubble: the quoted message (its sender's name and its summary) above the reply text. A
 * tap on the quote sends {@link MessageClickType#POSITION_CLICK} with the quoted message's row, so
 * the list scrolls to it; a quoted message that is not loaded in the list is not reported.
 */
public class ReferenceMessageItemProvider extends BaseMessageItemProvider<ReferenceMessage> {

    @Override
    protected BaseViewHolder onCreateMessageContentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_reference_message, parent, false);
        return new BaseViewHolder(parent.getContext(), view);
    }

    @Override
    protected void bindMessageContentViewHolder(BaseViewHolder holder, BaseViewHolder parentHolder, ReferenceMessage referenceMessage, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        holder.setText(R.id.rc_reference_name, getReferredName(referenceMessage.getReferMsgUserId()));
        MessageContent referred = referenceMessage.getReferMsg();
        // A missing referred content leaves the quote line empty instead of asking for a summary
        // of null.
        holder.setText(R.id.rc_reference_content, referred == null ? "" : mChatConfig.getMessageSummary(holder.getContext(), referred));

        holder.setText(R.id.rc_reference_reply, referenceMessage.getEditSendText());
        // Uses the text bubble's colour rule, so the reply reads the same as a plain text message
        // on the same side.
        holder.setTextColor(R.id.rc_reference_reply, TextMessageItemProvider.getContentColor(holder.getContext(), mChatConfig,
                uiMessage.getMessage().getMessageDirection() == Message.MessageDirection.SEND));

        holder.setOnClickListener(R.id.rc_reference_quote, v -> {
            // The search runs on each tap rather than at bind time.
            UiMessage quoted = findReferredMessage(referenceMessage, list);
            if (quoted != null) {
                // Reports the quoted row's own index and message, not this reply's position and
                // message.
                listener.onViewClick(MessageClickType.POSITION_CLICK, v, list.indexOf(quoted), quoted);
            }
        });
        // The quote is clickable, so it passes its long press on to the bubble's.
        holder.setOnLongClickListener(R.id.rc_reference_quote, v -> parentHolder.getView(R.id.rc_content).performLongClick());
    }

    @Override
    protected boolean onItemClick(BaseViewHolder holder, ReferenceMessage referenceMessage, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        return false;
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        return messageContent instanceof ReferenceMessage;
    }

    @Override
    public Spannable getSummarySpannable(Context context, ReferenceMessage referenceMessage) {
        // The summary is the reply text alone, without the quote; a null reply text becomes empty.
        return new SpannableString(referenceMessage.getEditSendText() == null ? "" : referenceMessage.getEditSendText());
    }

    /**
     * The row of the quoted message among the loaded ones, matched by its unique id; null if it
     * is not loaded.
     */
    static UiMessage findReferredMessage(ReferenceMessage referenceMessage, List<UiMessage> list) {
        // A reply without a referred unique id cannot be matched, so the tap reports nothing.
        String uid = referenceMessage.getReferMsgUid();
        if (uid == null) {
            return null;
        }
        for (UiMessage item : list) {
            // Comparing from uid means a loaded message with a null UId simply doesn't match. The
            // search is linear, and the first match wins.
            if (uid.equals(item.getMessage().getUId())) {
                return item;
            }
        }
        return null;
    }

    private String getReferredName(String userId) {
        // Same fallback as the recall notice: the raw user id stands in when no user info is
        // returned.
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(userId);
        return userInfo != null ? RongUserInfoManager.getInstance().getUserDisplayName(userInfo) : userId;
    }
}
