/*
 * Renders recall notices as a centred notice row and builds the same notice text for the
 * conversation summary. getNotice picks either a self-recall string or one naming the operator;
 * the operator's name comes from RongUserInfoManager, with the raw user id as a fallback.
 * canReEdit decides on each bind whether the re-edit link is shown and wired. Its click is
 * forwarded to the view listener with this row's position and message, and whoever handles
 * REEDIT_CLICK does the restoring.
 */
package com.valratra.im.uikit.chat.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.base.BaseViewHolder;
import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.interfaces.IViewProviderListener;
import com.valratra.im.uikit.internal.userinfo.RongUserInfoManager;

import io.rong.imlib.RongCoreClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.RecallNotificationMessage;

import java.util.List;

/**
 * "Message recalled" notice. On one's own recalled text it offers "re-edit", whose tap sends
 * {@link MessageClickType#REEDIT_CLICK} to put the text back into the input box.
 */
public class RecallNotificationMessageItemProvider extends BaseMessageItemProvider<RecallNotificationMessage> {

    @Override
    protected BaseViewHolder onCreateMessageContentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_recall_notification_message, parent, false);
        return new BaseViewHolder(parent.getContext(), view);
    }

    @Override
    protected void bindMessageContentViewHolder(BaseViewHolder holder, BaseViewHolder parentHolder, RecallNotificationMessage message, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        InformationNotificationMessageItemProvider.showAsNotice(parentHolder);
        holder.setText(R.id.rc_recall_text, getNotice(holder.getContext(), message));
        // Uses the direction of the stored message, so a recall received from another user never
        // offers re-edit.
        boolean canReEdit = canReEdit(uiMessage.getMessage(), message);
        // Visibility and listener are both set on every bind, so a recycled row never keeps a
        // re-edit link or click from an earlier recall.
        holder.setVisible(R.id.rc_recall_reedit, canReEdit);
        // A null listener replaces any earlier click handler when re-edit is not offered.
        holder.setOnClickListener(R.id.rc_recall_reedit, canReEdit
                ? v -> listener.onViewClick(MessageClickType.REEDIT_CLICK, v, position, uiMessage) : null);
    }

    @Override
    protected boolean onItemClick(BaseViewHolder holder, RecallNotificationMessage message, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        return false;
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        return messageContent instanceof RecallNotificationMessage;
    }

    @Override
    public Spannable getSummarySpannable(Context context, RecallNotificationMessage message) {
        return new SpannableString(getNotice(context, message));
    }

    @Override
    public boolean showSummaryWithName() {
        return false;
    }

    /**
     * Only the sender gets the recalled text back, and only a text has any.
     */
    static boolean canReEdit(Message message, RecallNotificationMessage recall) {
        // Example: a sent recall whose recallContent is "hi" gives true. The same recall with a
        // null or empty recallContent gives false, and so does any received recall.
        return message.getMessageDirection() == Message.MessageDirection.SEND && !TextUtils.isEmpty(recall.getRecallContent());
    }

    /**
     * "You recalled a message" when the current user recalled it, else "name recalled a message".
     */
    static String getNotice(Context context, RecallNotificationMessage recall) {
        String operatorId = recall.getOperatorId();
        // A null operator id can never equal the current user id, so it falls through to the
        // other-user text.
        if (operatorId != null && operatorId.equals(RongCoreClient.getInstance().getCurrentUserId())) {
            return context.getString(R.string.rc_recall_self_row);
        }
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(operatorId);
        // When getUserInfo returns null, the raw operator id stands in as the name.
        String name = userInfo != null ? RongUserInfoManager.getInstance().getUserDisplayName(userInfo) : operatorId;
        return context.getString(R.string.rc_recall_other_row, name);
    }
}
