/*
 * Hosts a CameraView for taking photos and recording videos, and forwards each result to an
 * outside OnCameraListener. onCreateView reads a CameraOption from the arguments, starts the
 * camera and then finds the views, because switchModeView and updateFlashLightView touch those
 * views. The mode can change from the photo and video tabs, from a slide gesture or from the
 * camera's bind callback; each path calls switchMode, which changes the camera type, vibrates,
 * updates the views and reports the new state to the change listener. While a video records, a
 * runnable posted on the time label ticks once a second and stops the recording at the length
 * limit.
 */
package com.valratra.im.uikit.internal.camera;

import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.interfaces.OnOperateChangeListener;
import com.valratra.im.uikit.internal.camera.core.CameraOption;
import com.valratra.im.uikit.internal.camera.core.CameraParam;
import com.valratra.im.uikit.internal.camera.core.CameraView;
import com.valratra.im.uikit.internal.camera.core.OnCameraListener;
import com.valratra.im.uikit.internal.camera.core.OnFocusListener;
import com.valratra.im.uikit.internal.utils.VibratorUtil;

import io.rong.imlib.RongCoreClient;

public class CameraFragment extends Fragment {

    private static final String TAG = "CameraFragment";

    private OnCameraListener mOnCameraWrapListener;
    private ImageView mTakePhotoBtn;
    private ImageView mTakeVideoBtn;
    private TextView tvVideoTime;
    private ImageView ivFlashLight;
    private FocusImageView mFocusImageView;
    private CameraView mCameraView;

    /**
     * Read from RongCoreClient when the fragment instance is built, in seconds, and compared with
     * mRecordedSeconds; a value of zero or less turns the automatic stop off.
     */
    private final int MAX_VIDEO_DURATION = RongCoreClient.getInstance().getVideoLimitTime();
    private int mMaxVideoDuration = MAX_VIDEO_DURATION;
    private int mRecordedSeconds;
    /**
     * Start of the recording in elapsedRealtime milliseconds; durationVideo holds the elapsed
     * milliseconds worked out from it when the recording ends.
     */
    private long videoStartTime;
    private int durationVideo;
    private static final int INT_10 = 10;

    private TextView tvPhoto;
    private TextView tvVideo;
    private LinearLayout llPhotoPanel;
    private View tvSwitchFace;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the returned view is attached by the fragment manager.
        View view = LinearLayout.inflate(getContext(), R.layout.fragment_cemarax, null);
        mCameraView = view.findViewById(R.id.camera_view);
        initCameraView();
        CameraOption option = initOption();
        mCameraView.initCamera(option, this, option.getType());
        initView(view, option);
        switchModeView(option.getType() == CameraParam.TYPE_PHOTO);
        updateFlashLightView();

        // Ignored when the bound type already matches the camera's current type, so an unchanged
        // type does not vibrate again or send another status report.
        mCameraView.setOnCameraBindListener(cameraType -> {
            if (mCameraView.getCameraType() == cameraType) {
                return;
            }
            switchMode(cameraType == CameraParam.TYPE_PHOTO);
        });
        return view;
    }

    private CameraOption initOption() {
        Bundle data = getArguments();
        CameraOption option = null;
        // Without arguments or a stored option, a default option built with the value 3 is used.
        if (data != null && data.getSerializable(CameraConstant.KEY_CAMERA_OPTION) != null) {
            option = (CameraOption) data.getSerializable(CameraConstant.KEY_CAMERA_OPTION);
        } else {
            option = new CameraOption.Builder(3).build();
        }
        return option;
    }

    private void initCameraView() {
        // Both focus callbacks do nothing when mFocusImageView is null, which happens when the
        // option has image analysis turned on.
        mCameraView.setOnFocusListener(new OnFocusListener() {
            @Override
            public void onStartFocus(float x, float y, float width, float height) {
                if (mFocusImageView == null) {
                    return;
                }
                mFocusImageView.startFocus(x, y, width, height);
            }

            @Override
            public void onEndFocus(boolean isSuccess) {
                if (mFocusImageView == null) {
                    return;
                }
                if (isSuccess) {
                    mFocusImageView.onFocusSuccess();
                } else {
                    mFocusImageView.onFocusFailed();
                }
            }
        });
        mCameraView.setOnCameraListener(new OnCameraListener() {
            @Override
            public void onTakePhoto(Uri uri) {
                if (mOnCameraWrapListener != null) {
                    mOnCameraWrapListener.onTakePhoto(uri);
                }
            }

            @Override
            public void onTakeVideo(Uri uri, int duration) {
                stopTimeCounter();
                if (mOnCameraWrapListener != null) {
                    mOnCameraWrapListener.onTakeVideo(uri, durationVideo);
                }
            }

            @Override
            public void onCancel() {
                if (mOnCameraWrapListener != null) {
                    mOnCameraWrapListener.onCancel();
                }
            }
        });
        // The flash button is hidden while the front camera is active.
        mCameraView.setOnCameraFaceListener(front -> ivFlashLight.setVisibility(front ? View.GONE : View.VISIBLE));
        mCameraView.setCameraSlideListener(isLeft -> {
            boolean isTakePhoto = mCameraView.getCameraType() == CameraParam.TYPE_PHOTO;
            // A left slide selects video and any other slide selects photo; for example, a left
            // slide while already in video mode makes both sides false, so it returns without
            // switching.
            if (!isLeft == isTakePhoto) {
                return;
            }
            switchMode(!isLeft);
        });
    }

    private void initView(View view, CameraOption option) {
        if (!option.isAnalysisImg()) {
            mFocusImageView = view.findViewById(R.id.focus_view);
        }
        ivFlashLight = view.findViewById(R.id.iv_flash_light);
        // Visibility is set from the camera's current face; later face changes are handled by the
        // face listener.
        ivFlashLight.setVisibility(mCameraView.getCameraParam().faceFront ? View.GONE : View.VISIBLE);
        ivFlashLight.setOnClickListener(v -> switchFlashLightMode());
        tvVideoTime = view.findViewById(R.id.tv_video_time);
        mTakePhotoBtn = view.findViewById(R.id.take_photo);
        mTakeVideoBtn = view.findViewById(R.id.take_video);

        mTakePhotoBtn.setOnClickListener(v -> mCameraView.takePhoto());

        // Each click starts or stops the recording; the tab panel and the switch-face button are
        // then shown or hidden by isRecording, queried after the call.
        mTakeVideoBtn.setOnClickListener(v -> {
            if (mCameraView.isRecording()) {
                mCameraView.stopVideo();
            } else {
                mCameraView.takeVideo();
                startTimeCounter();
            }
            llPhotoPanel.setVisibility(mCameraView.isRecording() ? View.GONE : View.VISIBLE);
            tvSwitchFace.setVisibility(mCameraView.isRecording() ? View.GONE : View.VISIBLE);
        });
        view.findViewById(R.id.cancel).setOnClickListener(v -> mCameraView.cancel());
        tvSwitchFace = view.findViewById(R.id.switch_camera);
        // After the face switches, the new state is reported.
        tvSwitchFace.setOnClickListener(v -> {
            mCameraView.switchFace();
            updateCameraStatus();
        });

        llPhotoPanel = view.findViewById(R.id.ll_photo_panel);
        tvPhoto = view.findViewById(R.id.tv_photo);
        tvVideo = view.findViewById(R.id.tv_video);
        tvPhoto.setOnClickListener(v -> {
            switchMode(true);
        });
        tvVideo.setOnClickListener(v -> {
            switchMode(false);
        });

    }


    private void switchMode(boolean isPhoto) {
        // The camera type changes first, so updateCameraStatus reads the new type from the camera
        // parameters.
        mCameraView.switchCameraType(isPhoto ? CameraParam.TYPE_PHOTO : CameraParam.TYPE_VIDEO);
        VibratorUtil.startVibrator(VibratorUtil.VIBRATOR_PATTERN, -1);
        switchModeView(isPhoto);
        updateCameraStatus();
    }

    /**
     * The active tab is white and bold; the other one gets the lighter color and the normal
     * typeface.
     */
    private void switchModeView(boolean isPhoto) {
        tvVideoTime.setVisibility(isPhoto ? View.GONE : View.VISIBLE);
        mTakePhotoBtn.setVisibility(isPhoto ? View.VISIBLE : View.GONE);
        mTakeVideoBtn.setVisibility(isPhoto ? View.GONE : View.VISIBLE);
        tvPhoto.setTextColor(isPhoto ? Color.WHITE : Color.parseColor("#66FFFFFF"));
        tvVideo.setTextColor(isPhoto ? Color.parseColor("#66FFFFFF") : Color.WHITE);
        tvPhoto.setTypeface(isPhoto ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        tvVideo.setTypeface(isPhoto ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    public void setOnCameraListener(OnCameraListener listener) {
        mOnCameraWrapListener = listener;
    }

    private OnOperateChangeListener<CameraOption> onCameraChangeListener;

    public void setCameraChangeListener(OnOperateChangeListener<CameraOption> onCameraChangeListener) {
        this.onCameraChangeListener = onCameraChangeListener;
    }

    private void updateCameraStatus() {
        if (onCameraChangeListener != null) {
            CameraParam param = mCameraView.getCameraParam();
            // Only faceFront, lightState and type are copied from the current camera parameters
            // into a new option.
            onCameraChangeListener.onOperateChange(new CameraOption.Builder(3)
                    .faceFront(param.faceFront)
                    .lightState(param.lightState)
                    .type(param.type).build());
        }
    }


    private void switchFlashLightMode() {
        // Only LIGHT_OFF and LIGHT_ON toggle. Any other state leaves the flash and the icon unchanged.
        switch (mCameraView.getCameraParam().lightState) {
            case CameraParam.LIGHT_OFF:
                mCameraView.openFlashLight();
                break;
            case CameraParam.LIGHT_ON:
                mCameraView.closeFlashLight();
                break;
            default:
                break;
        }
        // The icon and the reported state are refreshed even when the state was not toggled.
        updateFlashLightView();
        updateCameraStatus();
    }

    private void updateFlashLightView() {
        switch (mCameraView.getCameraParam().lightState) {
            case CameraParam.LIGHT_OFF:
                ivFlashLight.setImageResource(R.drawable.ic_camera_close_light);
                break;
            case CameraParam.LIGHT_ON:
                ivFlashLight.setImageResource(R.drawable.ic_camera_open_light);
                break;
            default:
                break;
        }
    }


    /**
     * The counter resets to zero and the first tick runs one second later; mRecordedSeconds counts
     * ticks, not clock time.
     */
    private void startTimeCounter() {
        mTakeVideoBtn.setImageResource(R.drawable.rc_icon_recording);
        mRecordedSeconds = 0;
        videoStartTime = SystemClock.elapsedRealtime();
        tvVideoTime.postDelayed(mTimeRunnable, 1000);
    }

    private void stopTimeCounter() {
        mTakeVideoBtn.setImageResource(R.drawable.rc_icon_record);
        // The runnable needs no removal here, because it reposts itself only while isRecording is
        // true.
        durationVideo = (int) (SystemClock.elapsedRealtime() - videoStartTime);
    }

    private final Runnable mTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // The label shows the incremented count, so the first tick shows "00:01".
            tvVideoTime.setText(formatDuration(++mRecordedSeconds));
            if (mCameraView.isRecording()) {
                // For a limit of 10, the tenth tick shows "00:10" and then clicks the record
                // button, which stops the video and brings the panel back through the button's
                // listener.
                if (mRecordedSeconds >= mMaxVideoDuration && mMaxVideoDuration > 0) {
                    mTakeVideoBtn.performClick();
                } else {
                    tvVideoTime.postDelayed(mTimeRunnable, 1000);
                }
            }
        }
    };

    /**
     * Minutes and seconds are each padded to two digits: 75 gives 1 and 15, so "01:15"; 5 gives
     * "00:05". Minutes are not capped, so 6000 gives "100:00".
     */
    private String formatDuration(int seconds) {
        StringBuilder recLen = new StringBuilder();
        int minute = seconds / 60;
        int second = seconds % 60;
        if (minute < INT_10) {
            recLen.append("0");
        }
        recLen.append(minute);
        recLen.append(":");
        if (second < INT_10) {
            recLen.append(0);
        }
        recLen.append(second);
        return recLen.toString();
    }


}
