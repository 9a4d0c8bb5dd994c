/*
 * Implements IKitImageEngine with Glide, each call being one Glide request tied to the lifecycle
 * of the given context. Plain loads keep Glide's defaults, and folder and grid thumbnails are
 * resized to 200 px and centre-cropped. The three portrait loads share one circle-cropped request
 * and differ only in which default drawable they pick.
 */
package com.valratra.im.uikit.config.engine;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.valratra.im.uikit.R;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * The default image engine, over Glide. Portraits are round, with the default user or group
 * portrait shown while loading and when the load fails.
 */
public class GlideImageEngine implements IKitImageEngine {

    /** Edge in px of the thumbnails of folder and grid lists. */
    private static final int THUMBNAIL_SIZE = 200;

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadFolderImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // asBitmap decodes a single frame, so animated files show as stills in folder lists.
        // override(200) requests a 200×200 target, which centerCrop then fills.
        Glide.with(context).asBitmap().load(url).override(THUMBNAIL_SIZE).centerCrop().into(imageView);
    }

    @Override
    public void loadAsGifImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // Keeps the animation of a GIF. No placeholder or error drawable is set for this load.
        Glide.with(context).asGif().load(url).into(imageView);
    }

    @Override
    public void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // Unlike the folder load there is no asBitmap, so GIFs in the grid keep their animation.
        Glide.with(context).load(url).override(THUMBNAIL_SIZE).centerCrop().into(imageView);
    }

    @Override
    public void loadChatListPortrait(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView,
                                     Conversation conversation) {
        // A missing conversation passes a null type on instead of failing.
        loadPortrait(context, url, imageView,
                defaultPortrait(conversation == null ? null : conversation.getConversationType()));
    }

    @Override
    public void loadChatHeaderPortrait(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView,
                                       Conversation.ConversationType conversationType) {
        loadPortrait(context, url, imageView, defaultPortrait(conversationType));
    }

    /** A message portrait is always its sender's, so the user default applies. */
    @Override
    public void loadChatMessagePortrait(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView,
                                        Message message) {
        loadPortrait(context, url, imageView, R.drawable.rc_default_portrait);
    }

    private void loadPortrait(Context context, String url, ImageView imageView, @DrawableRes int placeholder) {
        // The same drawable is the placeholder while loading and the error image on failure.
        // circleCrop makes the loaded picture round.
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).circleCrop().into(imageView);
    }

    @DrawableRes
    private int defaultPortrait(Conversation.ConversationType type) {
        // GROUP.equals(type) is false for null, so null and every type other than GROUP get the
        // user default.
        return Conversation.ConversationType.GROUP.equals(type)
                ? R.drawable.rc_default_group_portrait
                : R.drawable.rc_default_portrait;
    }
}
