/*
 * Preview step for a video just recorded. It plays the Uri from the arguments in a VideoView that
 * loops, and reports confirm or retake to the OnMediaListener. Confirm reuses onPhotoSelect, so
 * the listener receives videos through the same method as photos.
 */
package com.valratra.im.uikit.internal.camera;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valratra.im.uikit.R;

/**
 * Loops the video just recorded (argument "key_video_uri"): confirm hands it to
 * {@link OnMediaListener#onPhotoSelect}, retake calls {@link OnMediaListener#onCancel}.
 */
public class VideoPlayFragment extends Fragment {

    /**
     * Null after the fragment is recreated by the system until it is set again. Both buttons check
     * for null before calling it.
     */
    private OnMediaListener onMediaListener;

    public void setOnMediaListener(OnMediaListener onMediaListener) {
        this.onMediaListener = onMediaListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rc_camera_video_preview, container, false);
        // requireArguments throws when the fragment has no arguments. A missing key leaves uri
        // null, and that null reaches both the VideoView and onPhotoSelect.
        Uri uri = requireArguments().getParcelable("key_video_uri");
        VideoView videoView = view.findViewById(R.id.rc_camera_preview_video);
        // The prepared listener is set before setVideoURI, so looping is already on by the time
        // the first playback starts.
        videoView.setOnPreparedListener(player -> player.setLooping(true));
        videoView.setVideoURI(uri);
        // Calling start before preparation is allowed, because VideoView starts playing once the
        // video is prepared.
        videoView.start();
        // Confirm hands on the recorded video's uri through the photo callback, and each tap calls
        // it again.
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
