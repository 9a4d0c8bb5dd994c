/*
 * Renders video messages as a thumbnail bubble with a length label. Binding loads the thumbnail
 * through the configured kit image engine, preferring the local file over the remote media
 * address. It then formats the duration and hands the play-mark view to
 * FileMessageItemProvider.bindUploadProgress, along with this provider, the row position and the
 * listener. Messages flagged by isDestruct are not claimed here.
 */
package com.valratra.im.uikit.chat.provider;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.base.BaseViewHolder;
import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.config.ConfigCenter;
import com.valratra.im.uikit.interfaces.IViewProviderListener;
import com.valratra.im.uikit.internal.utils.RongDateUtil;

import io.rong.imlib.model.MessageContent;
import io.rong.message.SightMessage;

import java.util.List;

/**
 * Video bubble: the video's first frame, a play mark and the length. While one's own video
 * uploads, a progress button replaces the play mark; tapping it cancels the upload.
 */
public class SightMessageItemProvider extends BaseMessageItemProvider<SightMessage> {

    @Override
    protected BaseViewHolder onCreateMessageContentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_sight_message, parent, false);
        return new BaseViewHolder(parent.getContext(), view);
    }

    @Override
    protected void bindMessageContentViewHolder(BaseViewHolder holder, BaseViewHolder parentHolder, SightMessage sightMessage, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        ImageView thumb = holder.getView(R.id.rc_sight_thumb);
        // A local path, when present, takes precedence over the remote media URL.
        Uri uri = sightMessage.getLocalPath() != null ? sightMessage.getLocalPath() : sightMessage.getMediaUrl();
        if (uri != null) {
            ConfigCenter.getFeatureConfig().getKitImageEngine().loadImage(holder.getContext(), uri.toString(), thumb);
        } else {
            // With neither address, the image is cleared, so a recycled row does not keep an
            // earlier video's frame.
            thumb.setImageDrawable(null);
        }
        // RongDateUtil.getSightDuration is the same formatter the voice bubble uses for its length
        // label.
        holder.setText(R.id.rc_sight_duration, RongDateUtil.getSightDuration(sightMessage.getDuration()));
        // The play-mark view is passed on, because that is the view the upload progress button
        // takes the place of.
        FileMessageItemProvider.bindUploadProgress(this, holder, holder.getView(R.id.rc_sight_play), uiMessage, position, listener);
    }

    @Override
    protected boolean onItemClick(BaseViewHolder holder, SightMessage sightMessage, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        return false;
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        // Both conditions must hold: the content is a SightMessage and it is not flagged by
        // isDestruct.
        return messageContent instanceof SightMessage && !messageContent.isDestruct();
    }

    @Override
    public Spannable getSummarySpannable(Context context, SightMessage sightMessage) {
        // The summary is a fixed string resource, with no details from the video.
        return new SpannableString(context.getString(R.string.rc_sight_msg_row));
    }
}
