/*
 * Adapts the gallery's image-loading calls to the chat kit by forwarding each of the four load
 * kinds, arguments unchanged, to whatever image engine the kit's feature config holds at the
 * moment of the call. Nothing is cached here, so replacing the configured engine takes effect on
 * the next load.
 */
package com.valratra.im.uikit.internal.picture.engine;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.valratra.im.uikit.config.ConfigCenter;
import com.valratra.im.uikit.config.engine.BaseImageEngine;

/** The gallery's image loader: hands every load to the kit's configured image engine. */
public class PictureImageEngine implements BaseImageEngine {

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // The engine is looked up again on every call rather than kept in a field, so this class
        // holds no state of its own.
        ConfigCenter.getFeatureConfig().getKitImageEngine().loadImage(context, url, imageView);
    }

    @Override
    public void loadFolderImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        ConfigCenter.getFeatureConfig().getKitImageEngine().loadFolderImage(context, url, imageView);
    }

    @Override
    public void loadAsGifImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        ConfigCenter.getFeatureConfig().getKitImageEngine().loadAsGifImage(context, url, imageView);
    }

    @Override
    public void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        ConfigCenter.getFeatureConfig().getKitImageEngine().loadGridImage(context, url, imageView);
    }
}
