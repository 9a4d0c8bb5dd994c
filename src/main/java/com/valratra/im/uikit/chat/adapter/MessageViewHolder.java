/*
 * Outer holder of a message row, carrying the holder of the bubble inside it so a provider can
 * bind the row frame and its content separately. The inner holder may be null, so callers must
 * check it before use.
 */
package com.valratra.im.uikit.chat.adapter;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valratra.im.uikit.base.BaseViewHolder;

/**
 * Holder of the outer message row; it keeps the holder of the bubble content inside it.
 */
public class MessageViewHolder extends BaseViewHolder {
    @Nullable
    private final BaseViewHolder mMessageContentViewHolder;

    public MessageViewHolder(@NonNull Context context, @NonNull View itemView, @Nullable BaseViewHolder messageContentViewHolder) {
        super(context, itemView);
        mMessageContentViewHolder = messageContentViewHolder;
    }

    @Nullable
    public BaseViewHolder getMessageContentViewHolder() {
        return mMessageContentViewHolder;
    }
}
