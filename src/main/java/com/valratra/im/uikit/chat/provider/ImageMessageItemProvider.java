/*
 * Shows image messages as a rounded thumbnail loaded with Glide. The thumbnail's container is
 * sized from the decoded image's intrinsic size, clamped between a minimum and maximum edge read
 * from integer resources. A progress overlay appears while the message is in state 2 or waiting to
 * be resent. A missing or failing thumbnail falls back to a small square broken-image icon.
 * Tapping opens a full preview when connected or when a local copy exists.
 */
package com.valratra.im.uikit.chat.provider;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.valratra.im.uikit.R;
import com.valratra.im.uikit.base.BaseViewHolder;
import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.interfaces.IViewProviderListener;
import com.valratra.im.uikit.internal.core.context.ContextHolder;
import com.valratra.im.uikit.internal.preview.ImagePreviewActivity;
import com.valratra.im.uikit.internal.resend.MessageResendManager;
import com.valratra.im.uikit.internal.utils.ScreenUtil;
import com.valratra.im.uikit.internal.utils.StringUtil;
import com.valratra.im.uikit.internal.utils.ToastUtils;

import io.rong.common.RLog;
import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;

import java.util.List;

public class ImageMessageItemProvider extends BaseMessageItemProvider<ImageMessage> {
    private static final String TAG = "ImageMessageItemProvide";
    /**
     * Edge in dp of the square used for the broken-image placeholder; it is converted to pixels
     * once in the constructor.
     */
    private static final int IMAGE_SIZE = 35;
    /**
     * Multiplying by this float forces floating-point division in the ratio maths, so 300 / 150
     * does not truncate.
     */
    private static final float CONVERT_VALUE = 1;
    private final String MSG_TAG = "RC:ImgMsg";
    /**
     * The defaults are 240 and 100. These fields are static and the constructor overwrites them,
     * so every new instance rewrites the shared values.
     */
    private static int THUMB_COMPRESSED_SIZE = 240;
    private static int THUMB_COMPRESSED_MIN_SIZE = 100;
    private final int mImageSize;
    /**
     * Copied once from the static limits on first measure and then fixed for this instance.
     */
    private Integer minSize = null;
    private Integer maxSize = null;
    /**
     * getIdentifier returns 0 for a missing resource and getInteger then throws NotFoundException,
     * which is logged. If the first lookup fails the second is skipped, and both keep their
     * previous values.
     */
    public ImageMessageItemProvider() {
              Context context = ContextHolder.getContext();
        Resources resources = context.getResources();
        try {
            THUMB_COMPRESSED_SIZE = resources.getInteger(resources.getIdentifier("rc_thumb_compress_size", "integer", context.getPackageName()));
            THUMB_COMPRESSED_MIN_SIZE = resources.getInteger(resources.getIdentifier("rc_thumb_compress_min_size", "integer", context.getPackageName()));
        } catch (Resources.NotFoundException e) {
            RLog.e(TAG, "resources.getIdentifier : " + e.getMessage());
        }
        mImageSize = ScreenUtil.dip2px(IMAGE_SIZE);
    }

    /**
     * 根据不同的消息类型创建ViewHolder，每个类型对应一个ViewHolder
     *
     * @param parent   父 ViewGroup，新 View 将被添加到其中的 ViewGroup
     * @param viewType 视图类型
     * @return ViewHolder
     */
    @Override
    protected BaseViewHolder onCreateMessageContentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_image_message, parent, false);
        return new BaseViewHolder(view.getContext(), view);

    }

    @Override
    protected void bindMessageContentViewHolder(final BaseViewHolder holder, BaseViewHolder parentHolder, ImageMessage imageMessage, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        ImageView imageView = holder.getView(R.id.rc_image);
        if (!checkViewsValid(imageView)) {
            RLog.e(TAG, "checkViewsValid error," + uiMessage.getObjectName());
            return;
        }
        Uri thumb = imageMessage.getThumUri();
        // Counts as sending only in state 1 while the resend manager still has this message
        // queued.
        boolean needResend = uiMessage.getState() == 1 && MessageResendManager.getInstance().needResend(uiMessage.getMessageId());

        if (uiMessage.getState() == 2 || needResend) {
            holder.setVisible(R.id.rl_progress, true);
            holder.setVisible(R.id.main_bg, true);
            // Progress is shown as a whole number followed by a percent sign, for example "37%".
            holder.setText(R.id.tv_progress, uiMessage.getProgress() + "%");
        } else {
            holder.setVisible(R.id.rl_progress, false);
            holder.setVisible(R.id.main_bg, false);
        }
        // Without a thumbnail path Glide is skipped and a fixed-size broken icon is shown, with
        // the send or receive variant chosen by direction.
        if (thumb == null || thumb.getPath() == null) {
            ViewGroup.LayoutParams para = imageView.getLayoutParams();
            para.height = mImageSize;
            para.width = mImageSize;
            imageView.setLayoutParams(para);
            imageView.setImageResource(uiMessage.getMessage().getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.rc_send_thumb_image_broken : R.drawable.rc_received_thumb_image_broken);
            return;
        }
        // SIZE_ORIGINAL makes Glide decode at the thumbnail's own size, so the intrinsic size seen
        // in onResourceReady reflects the real image and not the view.
        RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(ScreenUtil.dip2px(4)))
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        RequestBuilder requestBuilder = Glide.with(imageView).load(thumb.getPath()).error(uiMessage.getMessage().getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.rc_send_thumb_image_broken : R.drawable.rc_received_thumb_image_broken);

        // Both callbacks return false, so Glide still applies the error drawable or the loaded
        // image itself.
        requestBuilder.apply(requestOptions).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                ViewGroup.LayoutParams para = imageView.getLayoutParams();
                para.height = mImageSize;
                para.width = mImageSize;
                imageView.setLayoutParams(para);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Sizes the rl_content container rather than the ImageView.
                measureLayoutParams(holder.getView(R.id.rl_content), resource);
                return false;
            }
        }).into(imageView);

    }

    @Override
    protected boolean onItemClick(BaseViewHolder holder, ImageMessage imageMessage, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        // Preview is allowed while connected or whenever a local URI exists. The click is reported
        // as handled in every case.
        boolean canPreview = RongCoreClient.getInstance().getCurrentConnectionStatus() == IRongCoreListener.ConnectionStatusListener.ConnectionStatus.CONNECTED || imageMessage.getLocalUri() != null;
        //大图预览, 未连接且没有本地图片时提示下载失败
        if (canPreview) {
            holder.getContext().startActivity(ImagePreviewActivity.newIntent(holder.getContext(), uiMessage.getMessage()));
        } else {
            ToastUtils.show(holder.getContext().getString(R.string.rc_download_failed));
        }
        return true;
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        return messageContent instanceof ImageMessage && !messageContent.isDestruct();
    }

    @Override
    public Spannable getSummarySpannable(Context context, ImageMessage content) {
        return new SpannableString(StringUtil.getString(R.string.rc_image_msg));
    }

    /**
     * 调整图片的大小
     *
     * @param v
     * @param resource
     */
    private void measureLayoutParams(View v, Drawable resource) {
        // With the defaults of 100 and 240, a 150x120 thumbnail keeps its size. A 300x150 one has
        // ratio 2.0, which is at most 240/100 = 2.4, so it becomes 240 by 240/300*150 = 120. A
        // 1000x200 one has ratio 5, so it is fixed at 240x100. A 50x200 one becomes 100 wide and
        // min(100/50*200, 240) = 240 tall. The results are taken as dp.
        if (v == null) return;
        int thumWidth = resource.getIntrinsicWidth();
        int thumHeight = resource.getIntrinsicHeight();

        // The null checks make the copy happen only once, so later changes to the static limits do
        // not affect this instance.
        if (minSize == null) {
            minSize = THUMB_COMPRESSED_MIN_SIZE;
        }
        if (maxSize == null) {
            maxSize = THUMB_COMPRESSED_SIZE;
        }
        int layoutWidth;
        int layoutHeight;
        // Both edges at least the minimum: shrink only if an edge reaches the maximum, otherwise
        // keep the size. An edge below the minimum: raise the short edge to the minimum and scale
        // the long edge, capped at the maximum.
        if (thumWidth >= minSize && thumHeight >= minSize) {
            if (thumWidth >= maxSize || thumHeight >= maxSize) {
                if (thumWidth > thumHeight) {
                    if ((thumWidth * CONVERT_VALUE / thumHeight) <= (maxSize * CONVERT_VALUE / minSize)) {
                        layoutWidth = maxSize;
                        layoutHeight = (int) ((maxSize * CONVERT_VALUE / thumWidth) * thumHeight);
                    } else {
                        layoutWidth = maxSize;
                        layoutHeight = minSize;
                    }
                } else {
                    if ((thumHeight * CONVERT_VALUE / thumWidth) <= (maxSize * CONVERT_VALUE / minSize)) {
                        layoutHeight = maxSize;
                        layoutWidth = (int) ((maxSize * CONVERT_VALUE / thumHeight) * thumWidth);
                    } else {
                        layoutHeight = maxSize;
                        layoutWidth = minSize;
                    }
                }
            } else {
                layoutWidth = thumWidth;
                layoutHeight = thumHeight;
            }
        } else {
            if (thumWidth < thumHeight) {
                layoutWidth = minSize;
                layoutHeight =
                        Math.min((int) ((minSize * CONVERT_VALUE / thumWidth) * thumHeight), maxSize);
            } else {
                layoutHeight = minSize;
                layoutWidth =
                        Math.min((int) ((minSize * CONVERT_VALUE / thumHeight) * thumWidth), maxSize);
            }
        }
        // Converts dp to pixels just before applying, so the thresholds above stay in dp.
        ViewGroup.LayoutParams para = v.getLayoutParams();
        para.height = ScreenUtil.dip2px(layoutHeight);
        para.width = ScreenUtil.dip2px(layoutWidth);
        v.setLayoutParams(para);
    }

}
