/*
 * Makes the file bubble and its summary, and holds bindUploadProgress, the upload-progress binding
 * that media providers such as the GIF one share. A bind fills in the name and size, then hands
 * the progress frame to bindUploadProgress. That helper shows the frame only on sent messages and
 * lets the base provider's setUploadProgressButton decide its state. Taps on the bubble are not
 * handled here.
 */
package com.valratra.im.uikit.chat.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.base.BaseViewHolder;
import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.interfaces.IViewProviderListener;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;

import java.util.List;

/**
 * File bubble: name, size and icon. While one's own file uploads, a progress button covers the
 * icon; tapping it cancels the upload and removes the message.
 */
public class FileMessageItemProvider extends BaseMessageItemProvider<FileMessage> {

    @Override
    protected BaseViewHolder onCreateMessageContentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_file_message, parent, false);
        return new BaseViewHolder(parent.getContext(), view);
    }

    @Override
    protected void bindMessageContentViewHolder(BaseViewHolder holder, BaseViewHolder parentHolder, FileMessage fileMessage, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        holder.setText(R.id.rc_file_name, fileMessage.getName());
        // A negative size leaves the text empty. Any other size goes through formatShortFileSize
        // into a short locale-aware string, so 1536 bytes reads as about 1.5 kB.
        holder.setText(R.id.rc_file_size, fileMessage.getSize() < 0 ? "" : Formatter.formatShortFileSize(holder.getContext(), fileMessage.getSize()));
        // Passes no play view, since a file bubble has no play button to swap with the progress.
        bindUploadProgress(this, holder, null, uiMessage, position, listener);
    }

    @Override
    protected boolean onItemClick(BaseViewHolder holder, FileMessage fileMessage, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        return false;
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        return messageContent instanceof FileMessage;
    }

    @Override
    public Spannable getSummarySpannable(Context context, FileMessage fileMessage) {
        String name = fileMessage.getName();
        // A file named report.pdf gives the row text, a space, then report.pdf; a null name gives
        // the row text alone.
        return new SpannableString(context.getString(R.string.rc_file_msg_row) + (name == null ? "" : " " + name));
    }

    /**
     * Binds the rc_upload_parent frame and its rc_upload_progress button of a media bubble: on
     * one's own message the button shows the upload and cancels it when tapped (the message is
     * then deleted through {@link MessageClickType#DELETE_CLICK}); received messages have none.
     * setUploadProgressButton hides the frame when no upload runs and never shows it again, so it
     * is shown first on every bind.
     */
    static void bindUploadProgress(BaseMessageItemProvider<?> provider, BaseViewHolder holder, View playView, UiMessage uiMessage, int position, IViewProviderListener<UiMessage> listener) {
        // Direction alone decides here, so a sent message whose upload already finished still
        // reaches setUploadProgressButton.
        if (uiMessage.getMessage().getMessageDirection() == Message.MessageDirection.SEND) {
            holder.setVisible(R.id.rc_upload_parent, true);
            provider.setUploadProgressButton(holder.getView(R.id.rc_upload_progress), playView, uiMessage, position, listener);
        } else {
            holder.setVisible(R.id.rc_upload_parent, false);
            // A recycled holder may last have shown a sent message, so the play view is made
            // visible here rather than left in that row's state.
            if (playView != null) {
                playView.setVisibility(View.VISIBLE);
            }
        }
    }
}
