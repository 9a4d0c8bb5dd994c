package com.valratra.im.uikit.config.engine;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;

/** Basic image loader */
public interface BaseImageEngine {
    /**
     * Default picture
     *
     * @param context Context.
     * @param url Image resource.
     * @param imageView The imageView that the picture is loaded into
     */
    void loadImage(@NonNull Context context, @NonNull String url, @NonNull final ImageView imageView);

    /**
     * Gallery classification default picture
     *
     * @param context Context.
     * @param url Image resource.
     * @param imageView The imageView that the picture is loaded into
     */
    void loadFolderImage(@NonNull Context context, @NonNull String url, @NonNull final ImageView imageView);

    /**
     * Load the GIF diagram
     *
     * @param context Context.
     * @param url Image resource.
     * @param imageView The imageView that the picture is loaded into
     */
    void loadAsGifImage(@NonNull Context context, @NonNull String url, @NonNull final ImageView imageView);

    /**
     * Default picture of grid list type
     *
     * @param context Context.
     * @param url Image resource.
     * @param imageView The imageView that the picture is loaded into
     */
    void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull final ImageView imageView);
}
