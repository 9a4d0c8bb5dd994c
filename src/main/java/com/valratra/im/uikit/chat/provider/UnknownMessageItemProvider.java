/*
 * Renders messages whose type this client does not know as a centred notice row. Binding reshapes
 * the outer row through InformationNotificationMessageItemProvider.showAsNotice and fills the
 * shared notification layout with a fixed string resource. The unknown content itself is never
 * read, and the conversation summary uses the same string.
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

import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UnknownMessage;

import java.util.List;

/**
 * Row of a message whose type this client cannot read: an "unsupported message" notice.
 */
public class UnknownMessageItemProvider extends BaseMessageItemProvider<UnknownMessage> {

    @Override
    protected BaseViewHolder onCreateMessageContentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_notification_message, parent, false);
        return new BaseViewHolder(parent.getContext(), view);
    }

    @Override
    protected void bindMessageContentViewHolder(BaseViewHolder holder, BaseViewHolder parentHolder, UnknownMessage message, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        InformationNotificationMessageItemProvider.showAsNotice(parentHolder);
        // The text comes from resources through the inner holder's context, never from the
        // message.
        holder.setText(R.id.rc_notice_text, holder.getContext().getString(R.string.rc_unknown_msg_row));
    }

    @Override
    protected boolean onItemClick(BaseViewHolder holder, UnknownMessage message, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        // Returning false leaves the tap unhandled here.
        return false;
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        // Matched by content class alone, so every UnknownMessage gets this row.
        return messageContent instanceof UnknownMessage;
    }

    @Override
    public Spannable getSummarySpannable(Context context, UnknownMessage message) {
        // The summary matches the row text, so the conversation list and the chat show the same
        // notice.
        return new SpannableString(context.getString(R.string.rc_unknown_msg_row));
    }
}
