/*
 * Shows the history divider as a centred notice row whose layout carries all of its content.
 * Binding therefore only reshapes the outer row through
 * InformationNotificationMessageItemProvider.showAsNotice. The message supplies no text: the
 * summary is the fixed rc_history_div_row string, shown without a sender name, and taps on the
 * divider are not handled.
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
import io.rong.message.HistoryDividerMessage;

import java.util.List;

/**
 * "New messages below" divider line.
 */
public class HistoryDivMessageItemProvider extends BaseMessageItemProvider<HistoryDividerMessage> {

    @Override
    protected BaseViewHolder onCreateMessageContentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_history_div_message, parent, false);
        return new BaseViewHolder(parent.getContext(), view);
    }

    @Override
    protected void bindMessageContentViewHolder(BaseViewHolder holder, BaseViewHolder parentHolder, HistoryDividerMessage message, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        // Nothing from the message is bound. Only the outer row's portraits, name, status marks
        // and bubble are hidden, so the divider stands alone and centred.
        InformationNotificationMessageItemProvider.showAsNotice(parentHolder);
    }

    @Override
    protected boolean onItemClick(BaseViewHolder holder, HistoryDividerMessage message, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        return false;
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        return messageContent instanceof HistoryDividerMessage;
    }

    @Override
    public Spannable getSummarySpannable(Context context, HistoryDividerMessage message) {
        // The summary ignores the message content and always uses the same string resource.
        return new SpannableString(context.getString(R.string.rc_history_div_row));
    }

    @Override
    public boolean showSummaryWithName() {
        return false;
    }
}
