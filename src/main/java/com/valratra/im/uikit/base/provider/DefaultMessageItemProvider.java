/*
 * Gives a row and a summary to any message content that no other provider claims. It reuses
 * DefaultProvider's row and answers every summary question, so the conversation list always shows
 * a line with the sender's name. None of its methods read the content argument.
 */
package com.valratra.im.uikit.base.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.interfaces.IMessageProvider;

import io.rong.imlib.model.MessageContent;

/**
 * Fallback for message types that no provider claims: the unsupported-content row of
 * DefaultProvider, and the same text as summary. The content may be null.
 */
public class DefaultMessageItemProvider extends DefaultProvider<UiMessage> implements IMessageProvider<MessageContent> {

    @Override
    public boolean isSummaryType(MessageContent messageContent) {
        return true;
    }

    @Override
    public Spannable getSummarySpannable(Context context, MessageContent messageContent) {
        return new SpannableString(context.getString(R.string.rc_no_support_ui));
    }

    @Override
    public boolean showSummaryWithName() {
        return true;
    }
}
