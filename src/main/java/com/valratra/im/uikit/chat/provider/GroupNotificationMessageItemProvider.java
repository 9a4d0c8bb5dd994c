/*
 * Renders group event messages as a centred notice row, with the message's own text as both the
 * row text and the conversation summary. Binding first strips the outer row down to a notice
 * through InformationNotificationMessageItemProvider.showAsNotice, then puts the text into the
 * shared notification layout. Taps are not handled, and the summary is shown without a sender
 * name.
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
import io.rong.message.GroupNotificationMessage;

import java.util.List;

/**
 * Centred notice of a group event.
 */
public class GroupNotificationMessageItemProvider extends BaseMessageItemProvider<GroupNotificationMessage> {

    @Override
    protected BaseViewHolder onCreateMessageContentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_notification_message, parent, false);
        return new BaseViewHolder(parent.getContext(), view);
    }

    @Override
    protected void bindMessageContentViewHolder(BaseViewHolder holder, BaseViewHolder parentHolder, GroupNotificationMessage message, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        // Called on every bind, because the outer holder arrives set up as an ordinary message
        // with portraits, name, status and bubble.
        InformationNotificationMessageItemProvider.showAsNotice(parentHolder);
        holder.setText(R.id.rc_notice_text, message.getMessage());
    }

    @Override
    protected boolean onItemClick(BaseViewHolder holder, GroupNotificationMessage message, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        // Returning false leaves the tap unhandled by this provider.
        return false;
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        return messageContent instanceof GroupNotificationMessage;
    }

    @Override
    public Spannable getSummarySpannable(Context context, GroupNotificationMessage message) {
        // A null message text becomes an empty summary, so SpannableString is never given null.
        return new SpannableString(message.getMessage() == null ? "" : message.getMessage());
    }

    @Override
    public boolean showSummaryWithName() {
        // False keeps the sender's name off the summary, so the summary is the notice text alone.
        return false;
    }
}
