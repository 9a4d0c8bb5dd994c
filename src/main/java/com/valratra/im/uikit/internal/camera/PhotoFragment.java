/*
 * Preview step of the camera flow for a photo just taken. It reads the photo Uri from the fragment
 * arguments, shows it with Glide, and reports the user's choice to the OnMediaListener set on the
 * fragment.
 */
package com.valratra.im.uikit.internal.camera;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.valratra.im.uikit.R;

/**
 * Shows the photo just taken (argument "key_photo_uri"): confirm hands it to
 * {@link OnMediaListener#onPhotoSelect}, retake calls {@link OnMediaListener#onCancel}.
 */
public class PhotoFragment extends Fragment {

    /**
     * Not restored when the fragment is recreated by the system, so the buttons do nothing until a
     * listener is set again.
     */
    private OnMediaListener onMediaListener;

    public void setOnMediaListener(OnMediaListener onMediaListener) {
        this.onMediaListener = onMediaListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rc_camera_photo_preview, container, false);
        // requireArguments throws if the fragment has no arguments. A missing key gives a null
        // uri, which is passed on as is.
        Uri uri = requireArguments().getParcelable("key_photo_uri");
        Glide.with(this).load(uri).into((ImageView) view.findViewById(R.id.rc_camera_preview_image));
        // Hands on the same uri that was read at creation, and every tap calls onPhotoSelect
        // again.
        view.findViewById(R.id.rc_camera_confirm).setOnClickListener(v -> {
            if (onMediaListener != null) {
                onMediaListener.onPhotoSelect(uri);
            }
        });
        view.findViewById(R.id.rc_camera_retake).setOnClickListener(v -> {
            if (onMediaListener != null) {
                onMediaListener.onCancel();
            }
        });
        return view;
    }
}
