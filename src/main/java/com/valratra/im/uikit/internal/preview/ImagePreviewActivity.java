/*
 * Opens one image full screen. newIntent copies the message's local and remote Uris into intent
 * extras, and onCreate reads them back, picks one and hands its string form to the configured
 * image engine. Only the two Uris cross the intent, not the message itself.
 */
package com.valratra.im.uikit.internal.preview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.config.ConfigCenter;

import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

/**
 * Full-screen view of an image message's picture: its local file when it has one, else its
 * remote address, loaded through the kit's image engine. A tap closes it.
 */
public class ImagePreviewActivity extends AppCompatActivity {

    private static final String EXTRA_LOCAL_URI = "image_local_uri";
    private static final String EXTRA_REMOTE_URI = "image_remote_uri";

    /** @param message a message whose content is an {@link ImageMessage} */
    public static Intent newIntent(Context context, Message message) {
        // The cast throws ClassCastException when the message content is any other type.
        ImageMessage content = (ImageMessage) message.getContent();
        return new Intent(context, ImagePreviewActivity.class)
                .putExtra(EXTRA_LOCAL_URI, content.getLocalUri())
                .putExtra(EXTRA_REMOTE_URI, content.getMediaUrl());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rc_image_preview);
        ImageView imageView = findViewById(R.id.rc_image_preview);
        imageView.setOnClickListener(v -> finish());
        Uri localUri = getIntent().getParcelableExtra(EXTRA_LOCAL_URI);
        // The local file is preferred so that an image already on the device is shown from there;
        // the remote address is used only when no local Uri was passed.
        Uri uri = localUri != null ? localUri : getIntent().getParcelableExtra(EXTRA_REMOTE_URI);
        // With neither Uri present, the view stays empty but still closes on a tap.
        if (uri != null) {
            ConfigCenter.getFeatureConfig().getKitImageEngine().loadImage(this, uri.toString(), imageView);
        }
    }
}
