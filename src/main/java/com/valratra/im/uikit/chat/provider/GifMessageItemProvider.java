/*
 * Makes the animated GIF bubble. The image loads through the configured image engine, which is
 * given the local file when there is one and otherwise the remote URL. The upload progress of
 * one's own GIF is bound through FileMessageItemProvider's shared helper. Content whose isDestruct
 * is true is not claimed here and falls to later providers or the default, and taps are not
 * handled.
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

import io.rong.imlib.model.MessageContent;
import io.rong.message.GIFMessage;

import java.util.List;

/**
 * Animated GIF bubble, played from the local file or else from its remote address, with the
 * cancelable upload progress of one's own GIF over it.
 */
public class GifMessageItemProvider extends BaseMessageItemProvider<GIFMessage> {

    @Override
    protected BaseViewHolder onCreateMessageContentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_gif_message, parent, false);
        return new BaseViewHolder(parent.getContext(), view);
    }

    @Override
    protected void bindMessageContentViewHolder(BaseViewHolder holder, BaseViewHolder parentHolder, GIFMessage gifMessage, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        ImageView image = holder.getView(R.id.rc_gif_image);
        // A set local path wins even when a URL also exists; the URL is used only when the local
        // path is null.
        Uri uri = gifMessage.getLocalPath() != null ? gifMessage.getLocalPath() : gifMessage.getMediaUrl();
        if (uri != null) {
            ConfigCenter.getFeatureConfig().getKitImageEngine().loadAsGifImage(holder.getContext(), uri.toString(), image);
        } else {
            // Clearing the image stops a recycled holder from showing the previous row's GIF when
            // this message has neither source.
            image.setImageDrawable(null);
        }
        FileMessageItemProvider.bindUploadProgress(this, holder, null, uiMessage, position, listener);
    }

    @Override
    protected boolean onItemClick(BaseViewHolder holder, GIFMessage gifMessage, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        return false;
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        // Rejecting destruct content here lets such a message, under ProviderManager's first-match
        // order, reach another provider or the default row.
        return messageContent instanceof GIFMessage && !messageContent.isDestruct();
    }

    @Override
    public Spannable getSummarySpannable(Context context, GIFMessage gifMessage) {
        return new SpannableString(context.getString(R.string.rc_gif_msg_row));
    }
}
