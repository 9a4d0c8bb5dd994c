/*
 * Makes the chat bubble for a merged-forward message. It inflates a card layout and fills the
 * title from the conversation type and name list and the summary from the summary list, both built
 * by CombineMessageUtils. A tap on the card is not handled here, and the conversation list shows a
 * fixed line for these messages.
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
import com.valratra.im.uikit.internal.preview.combineV1.CombineMessageUtils;

import io.rong.imlib.model.MessageContent;
import io.rong.message.CombineV2Message;

import java.util.List;

/**
 * Card of a merged forward: title and summary lines.
 */
public class CombineV2MessageItemProvider extends BaseMessageItemProvider<CombineV2Message> {

    @Override
    protected BaseViewHolder onCreateMessageContentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_combine_message, parent, false);
        return new BaseViewHolder(parent.getContext(), view);
    }

    @Override
    protected void bindMessageContentViewHolder(BaseViewHolder holder, BaseViewHolder parentHolder, CombineV2Message combineMessage, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        CombineMessageUtils utils = CombineMessageUtils.getInstance();
        // The title depends on the conversation type and name list stored in the message content,
        // not on the chat the card is shown in.
        holder.setText(R.id.rc_combine_title, utils.getTitle(holder.getContext(), combineMessage.getConversationType(), combineMessage.getNameList()));
        holder.setText(R.id.rc_combine_summary, utils.getSummary(combineMessage.getSummaryList()));
    }

    @Override
    protected boolean onItemClick(BaseViewHolder holder, CombineV2Message combineMessage, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        // Always false: this provider takes no action on a tap.
        return false;
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        // The instanceof test means a subclass of CombineV2Message also gets this card.
        return messageContent instanceof CombineV2Message;
    }

    @Override
    public Spannable getSummarySpannable(Context context, CombineV2Message combineMessage) {
        return new SpannableString(context.getString(R.string.rc_combine_msg_row));
    }
}
