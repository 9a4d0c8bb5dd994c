/*
 * Renders a StickerMessage inside a chat bubble. The content holder is inflated once per view
 * type, and each bind then either loads the remote picture through the configured image engine or
 * decodes the base64 thumb. Taps do nothing, and the chat list shows one fixed string for every
 * sticker.
 */
package com.valratra.im.uikit.chat.sticker;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.base.BaseViewHolder;
import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.chat.provider.BaseMessageItemProvider;
import com.valratra.im.uikit.config.ConfigCenter;
import com.valratra.im.uikit.interfaces.IViewProviderListener;
import com.valratra.im.uikit.internal.utils.ScreenUtil;

import io.rong.imlib.model.MessageContent;

import java.util.List;

/**
 * Sticker bubble: the picture from its remote address, else its base64 icon.
 */
public class StickerMessageItemProvider extends BaseMessageItemProvider<StickerMessage> {

    @Override
    protected BaseViewHolder onCreateMessageContentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_sticker_message, parent, false);
        return new BaseViewHolder(parent.getContext(), view);
    }

    @Override
    protected void bindMessageContentViewHolder(BaseViewHolder holder, BaseViewHolder parentHolder, StickerMessage stickerMessage, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        ImageView image = holder.getView(R.id.rc_sticker_image);
        // The digest is the sticker's only text, so it serves as the accessibility description.
        image.setContentDescription(stickerMessage.getDigest());
        // TextUtils.isEmpty treats null and the empty string alike, so either one sends the row to
        // the base64 thumb instead of the image engine.
        if (!TextUtils.isEmpty(stickerMessage.getUrl())) {
            ConfigCenter.getFeatureConfig().getKitImageEngine().loadImage(holder.getContext(), stickerMessage.getUrl(), image);
        } else {
            // Holders are recycled, so the picture of the row bound before is dropped before the
            // thumb is decoded into the same ImageView.
            image.setImageDrawable(null);
            ScreenUtil.displayImageViewByBase64(image, stickerMessage.getThumb());
        }
    }

    @Override
    protected boolean onItemClick(BaseViewHolder holder, StickerMessage stickerMessage, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        // Stickers have no tap action, and false reports the click as not handled here.
        return false;
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        // Only StickerMessage content is routed to this provider.
        return messageContent instanceof StickerMessage;
    }

    @Override
    public Spannable getSummarySpannable(Context context, StickerMessage stickerMessage) {
        // The summary ignores the sticker's digest and package, so every sticker shows the same
        // fixed string in the chat list.
        return new SpannableString(context.getString(R.string.rc_sticker_msg_row));
    }
}
