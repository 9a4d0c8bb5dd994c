/*
 * Runs a capture flow in one container: the camera fragment first, then a photo or video preview
 * after capture. Confirming a preview finishes with the media Uri as the result, plus a duration
 * for video. Cancelling a preview rebuilds the camera fragment, and cancelling the camera finishes
 * without setting a result. cameraOption carries the last camera settings across those rebuilds.
 */
package com.valratra.im.uikit.internal.camera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.internal.camera.core.CameraOption;
import com.valratra.im.uikit.internal.camera.core.OnCameraListener;

public class CameraActivity extends AppCompatActivity {

    /**
     * Only the camera fragment gets this tag. The preview fragments are added without one.
     */
    private static final String CAMERA_FRAGMENT = "camera_fragment";

    /**
     * Null until the camera fragment reports a settings change. It is then reused each time the
     * camera fragment is rebuilt after a preview is cancelled.
     */
    private CameraOption cameraOption;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rc_activity_camera);
        enterCameraFragment();
    }


    public void enterCameraFragment() {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        CameraFragment cameraFragment = new CameraFragment();
        CameraOption.Builder builder = new CameraOption.Builder(3);
        // Restore the previously chosen camera settings when returning to the camera
        if (cameraOption != null) {
            builder.type(cameraOption.getType())
                    .lightState(cameraOption.getLightState())
                    .faceFront(cameraOption.isFaceFront());
        }
        // Image analysis is switched off every time, including when earlier settings are restored.
        CameraOption option = builder
                .analysisImg(false)
                .build();
        Bundle data = new Bundle();
        // The option reaches CameraFragment only through its argument bundle, serialized under
        // KEY_CAMERA_OPTION.
        data.putSerializable(CameraConstant.KEY_CAMERA_OPTION, option);
        cameraFragment.setArguments(data);
        cameraFragment.setOnCameraListener(new OnCameraListener() {
            @Override
            public void onTakePhoto(Uri photoUri) {
                // Committing a fragment transaction on a destroyed activity throws, so a late
                // capture callback is ignored.
                if (!isDestroyed()) {
                    enterPhotoFragment(photoUri);
                }
            }

            @Override
            public void onTakeVideo(Uri videoUri, int duration) {
                if (!isDestroyed()) {
                    enterVideoPlayFragment(videoUri, duration);
                }
            }

            @Override
            public void onCancel() {
                // No setResult call comes first, so the caller receives RESULT_CANCELED with no
                // data.
                finish();
            }
        });
        cameraFragment.setCameraChangeListener(changedOption -> {
            cameraOption = changedOption;
        });
        fragmentTransaction.replace(R.id.container, cameraFragment, CAMERA_FRAGMENT);
        // Allows the swap even after onSaveInstanceState. The cost is that this change can be lost
        // if the activity state is later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void enterVideoPlayFragment(Uri fileUri, int duration) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        VideoPlayFragment videoPlayFragment = new VideoPlayFragment();
        Bundle data = new Bundle();
        data.putParcelable("key_video_uri", fileUri);
        videoPlayFragment.setArguments(data);
        videoPlayFragment.setOnMediaListener(new OnMediaListener() {
            @Override
            public void onMediaLoad(boolean success) {

            }

            @Override
            public void onPhotoSelect(Uri uri) {
                // Passes on the duration received from onTakeVideo, so the result includes the
                // video_duration extra.
                finishWithData(uri, duration);
            }

            @Override
            public void onCancel() {
                // Returns to the camera, which is rebuilt with cameraOption so the earlier
                // settings remain.
                enterCameraFragment();
            }
        });
        fragmentTransaction.replace(R.id.container, videoPlayFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }


    public void enterPhotoFragment(Uri fileUri) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        PhotoFragment photoFragment = new PhotoFragment();
        Bundle data = new Bundle();
        data.putParcelable("key_photo_uri", fileUri);
        photoFragment.setArguments(data);
        photoFragment.setOnMediaListener(new OnMediaListener() {

            @Override
            public void onPhotoSelect(Uri uri) {
                finishWithData(uri, -1);
            }

            @Override
            public void onCancel() {
                enterCameraFragment();
            }

            @Override
            public void onMediaLoad(boolean success) {

            }
        });
        fragmentTransaction.replace(R.id.container, photoFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    // A duration of -1 marks a photo result, so no video duration is attached
    private void finishWithData(Uri uri, int duration) {
        Intent intent = new Intent();
        intent.setData(uri);
        // For example, onTakeVideo(uri, 5) leads here with 5 and adds the extra, while a photo
        // arrives with -1 and the intent carries only the Uri.
        if (duration != -1) {
            intent.putExtra("video_duration", duration);
        }
        // The result Uri travels in the intent's data field rather than as an extra.
        setResult(RESULT_OK, intent);
        finish();
    }
}
