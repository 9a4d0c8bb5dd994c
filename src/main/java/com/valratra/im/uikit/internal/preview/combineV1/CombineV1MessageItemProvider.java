/*
 * Renders the V1 merged-forward card in the chat list. The base provider routes CombineMessage
 * content here through isMessageViewType, and each bind fills the title and summary from
 * CombineMessageUtils. The conversation-list summary is a fixed string whatever the content.
 */
package com.valratra.im.uikit.internal.preview.combineV1;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.base.BaseViewHolder;
import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.chat.provider.BaseMessageItemProvider;
import com.valratra.im.uikit.interfaces.IViewProviderListener;
import com.valratra.im.uikit.internal.message.CombineMessage;

import io.rong.imlib.model.MessageContent;

import java.util.List;

/**
 * Card of a V1 merged forward ({@link CombineMessage}): title and summary lines.
 */
public class CombineV1MessageItemProvider extends BaseMessageItemProvider<CombineMessage> {

    @Override
    protected BaseViewHolder onCreateMessageContentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_combine_message, parent, false);
        return new BaseViewHolder(parent.getContext(), view);
    }

    @Override
    protected void bindMessageContentViewHolder(BaseViewHolder holder, BaseViewHolder parentHolder, CombineMessage combineMessage, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        CombineMessageUtils utils = CombineMessageUtils.getInstance();
        // The title follows the forward's own conversation type and names, not the conversation
        // the card is shown in.
        holder.setText(R.id.rc_combine_title, utils.getTitle(holder.getContext(), combineMessage.getConversationType(), combineMessage.getNameList()));
        holder.setText(R.id.rc_combine_summary, utils.getSummary(combineMessage.getSummaryList()));
    }

    @Override
    protected boolean onItemClick(BaseViewHolder holder, CombineMessage combineMessage, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        // A tap does nothing here and reports false to the base provider.
        return false;
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        return messageContent instanceof CombineMessage;
    }

    @Override
    public Spannable getSummarySpannable(Context context, CombineMessage combineMessage) {
        // Every merged forward shows the same summary text; its names and lines are not used.
        return new SpannableString(context.getString(R.string.rc_combine_msg_row));
    }
}
