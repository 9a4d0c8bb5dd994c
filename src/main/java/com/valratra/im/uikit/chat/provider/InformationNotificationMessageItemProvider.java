/*
 * Renders information notices and owns showAsNotice. The group, divider, recall and
 * unknown-message providers also call that helper to turn the outer message row into a bare
 * centred notice. Binding reshapes the outer holder first, then fills rc_notice_text in the inner
 * holder inflated from the shared notification layout. The summary is the notice text itself with
 * no sender name, and taps are left unhandled.
 */
package com.valratra.im.uikit.chat.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.base.BaseViewHolder;
import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.interfaces.IViewProviderListener;

import io.rong.imlib.model.MessageContent;
import io.rong.message.InformationNotificationMessage;

import java.util.List;

/**
 * Grey information notice, centred, without portrait, name, bubble or status.
 */
public class InformationNotificationMessageItemProvider extends BaseMessageItemProvider<InformationNotificationMessage> {

    @Override
    protected BaseViewHolder onCreateMessageContentViewHolder(ViewGroup parent, int viewType) {
        // The same rc_item_notification_message layout is inflated by the group and
        // unknown-message providers, so all three fill the same rc_notice_text view.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_notification_message, parent, false);
        return new BaseViewHolder(parent.getContext(), view);
    }

    @Override
    protected void bindMessageContentViewHolder(BaseViewHolder holder, BaseViewHolder parentHolder, InformationNotificationMessage message, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        showAsNotice(parentHolder);
        holder.setText(R.id.rc_notice_text, message.getMessage());
    }

    @Override
    protected boolean onItemClick(BaseViewHolder holder, InformationNotificationMessage message, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        return false;
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        return messageContent instanceof InformationNotificationMessage;
    }

    @Override
    public Spannable getSummarySpannable(Context context, InformationNotificationMessage message) {
        // Only the summary replaces a null notice text with an empty string.
        return new SpannableString(message.getMessage() == null ? "" : message.getMessage());
    }

    @Override
    public boolean showSummaryWithName() {
        return false;
    }

    /**
     * Turns the outer row into a notice line: no portraits, name, time, status or bubble, and the
     * content centred. It runs after the common binding, which set those up for a message; the
     * row is reused only by the same provider, so nothing has to be restored.
     */
    static void showAsNotice(BaseViewHolder rowHolder) {
        // Both portraits are hidden, since a notice is drawn on neither side of the conversation.
        rowHolder.setVisible(R.id.rc_left_portrait, false);
        rowHolder.setVisible(R.id.rc_right_portrait, false);
        rowHolder.setVisible(R.id.rc_title, false);
        rowHolder.setVisible(R.id.rc_time, false);
        // Warning, progress, success and read-receipt marks belong to a message's delivery state,
        // so they are hidden too.
        rowHolder.setVisible(R.id.rc_warning, false);
        rowHolder.setVisible(R.id.rc_progress, false);
        rowHolder.setVisible(R.id.rc_succeed, false);
        rowHolder.setVisible(R.id.rc_read_receipt, false);
        // Clearing the content area's background removes the bubble, leaving the notice text on
        // the chat background.
        rowHolder.setBackgroundDrawable(R.id.rc_ll_content, null);
        // The container is taken as a LinearLayout. Centring it horizontally replaces the left or
        // right alignment a message row gets.
        LinearLayout container = rowHolder.getView(R.id.rc_ll_content_container);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
    }
}
