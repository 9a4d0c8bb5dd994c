package com.valratra.im.uikit.internal.camera.core;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.valratra.im.uikit.interfaces.OnOperateChangeListener;
import com.valratra.im.uikit.internal.log.RLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Camera preview over the framework camera ({@link Camera}), with photo capture and video
 * recording ({@link MediaRecorder}) into files of the app's files dir. The camera is open while
 * the owner given to {@link #initCamera} is resumed. A tap focuses there; a horizontal swipe is
 * reported to the slide listener (left = true).
 */
@SuppressWarnings("deprecation")
public class CameraView extends FrameLayout implements SurfaceHolder.Callback, DefaultLifecycleObserver {

    private static final String TAG = "CameraView";
    private static final String MEDIA_DIR = "rc_camera";
    /** Half the edge of the focus area, in camera area units (-1000..1000). */
    private static final int FOCUS_AREA_HALF = 100;

    private final SurfaceView surfaceView;
    private final CameraParam param = new CameraParam();
    private final int touchSlop;

    private Camera camera;
    private int cameraId;
    /** Clockwise degrees that turn the sensor image upright on the current display. */
    private int rotation;
    private int displayOrientation;
    private boolean mirrored;
    private boolean resumed;
    private boolean surfaceReady;
    private boolean capturing;
    private MediaRecorder recorder;
    private File videoFile;
    private long videoStartTime;
    private float downX;
    private float downY;

    private OnCameraListener cameraListener;
    private OnFocusListener focusListener;
    private OnOperateChangeListener<Integer> cameraBindListener;
    private OnOperateChangeListener<Boolean> cameraFaceListener;
    private OnOperateChangeListener<Boolean> cameraSlideListener;

    public CameraView(@NonNull Context context) {
        this(context, null);
    }

    public CameraView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Takes the starting lens and flash from the option, the mode from type (1 video, 2 photo),
     * and opens the camera whenever owner is resumed.
     */
    public void initCamera(CameraOption option, LifecycleOwner owner, int type) {
        param.faceFront = option.isFaceFront();
        param.lightState = option.getLightState();
        param.type = type;
        owner.getLifecycle().addObserver(this);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        resumed = true;
        openCamera();
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        resumed = false;
        if (isRecording()) {
            finishRecording(false);
        }
        releaseCamera();
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /** Opens the lens of param.faceFront (the first camera when there is none), then reports the bound type. */
    private void openCamera() {
        int facing = param.faceFront ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        cameraId = 0;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
                break;
            }
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            // The camera is in use by another app or disabled.
            RLog.i(TAG, "openCamera failed: " + e.getMessage());
            return;
        }
        Camera.getCameraInfo(cameraId, info);
        mirrored = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        int degrees = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation() * 90;
        rotation = mirrored ? (info.orientation + degrees) % 360 : (info.orientation - degrees + 360) % 360;
        // The front preview is mirrored, so it turns the other way.
        displayOrientation = mirrored ? (360 - rotation) % 360 : rotation;
        camera.setDisplayOrientation(displayOrientation);
        applyParameters();
        startPreview();
        if (cameraBindListener != null) {
            cameraBindListener.onOperateChange(param.type);
        }
    }

    /** Flash and focus mode for the current state; modes the camera lacks are left as they are. */
    private void applyParameters() {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setRotation(rotation);
        String flash = param.lightState != CameraParam.LIGHT_ON ? Camera.Parameters.FLASH_MODE_OFF
                // In video mode only the torch lights the recording.
                : param.type == CameraParam.TYPE_PHOTO ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_TORCH;
        if (supports(parameters.getSupportedFlashModes(), flash)) {
            parameters.setFlashMode(flash);
        }
        String focus = param.type == CameraParam.TYPE_PHOTO
                ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
        if (supports(parameters.getSupportedFocusModes(), focus)) {
            parameters.setFocusMode(focus);
        }
        camera.setParameters(parameters);
    }

    private static boolean supports(List<String> modes, String mode) {
        return modes != null && modes.contains(mode);
    }

    private void startPreview() {
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (IOException e) {
            RLog.i(TAG, "startPreview failed: " + e.getMessage());
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            float dy = event.getY() - downY;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                // The mode cannot change while recording.
                if (cameraSlideListener != null && !isRecording()) {
                    cameraSlideListener.onOperateChange(dx < 0);
                }
            } else if (Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
                focus(event.getX(), event.getY());
            }
        }
        return true;
    }

    private void focus(float x, float y) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getMaxNumFocusAreas() > 0) {
            parameters.setFocusAreas(Collections.singletonList(new Camera.Area(focusArea(x, y), 1000)));
            camera.setParameters(parameters);
        }
        if (focusListener != null) {
            focusListener.onStartFocus(x, y, getWidth(), getHeight());
        }
        camera.cancelAutoFocus();
        camera.autoFocus((success, focusedCamera) -> {
            // Lets continuous focus go on, now over the tapped area.
            focusedCamera.cancelAutoFocus();
            if (focusListener != null) {
                focusListener.onEndFocus(success);
            }
        });
    }

    /** The square around view point (x, y) in camera area units (-1000..1000 on both axes). */
    private Rect focusArea(float x, float y) {
        Matrix matrix = new Matrix();
        // Camera area units to view pixels, as the preview is shown.
        matrix.setScale(mirrored ? -1 : 1, 1);
        matrix.postRotate(displayOrientation);
        matrix.postScale(getWidth() / 2000f, getHeight() / 2000f);
        matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        matrix.invert(matrix);
        float[] point = {x, y};
        matrix.mapPoints(point);
        int limit = 1000 - FOCUS_AREA_HALF;
        int centerX = Math.max(-limit, Math.min(limit, Math.round(point[0])));
        int centerY = Math.max(-limit, Math.min(limit, Math.round(point[1])));
        return new Rect(centerX - FOCUS_AREA_HALF, centerY - FOCUS_AREA_HALF,
                centerX + FOCUS_AREA_HALF, centerY + FOCUS_AREA_HALF);
    }

    /** Writes a JPEG and reports it through onTakePhoto. */
    public void takePhoto() {
        // A second capture before the first one ends would make the camera throw.
        if (camera == null || capturing) {
            return;
        }
        capturing = true;
        camera.takePicture(null, null, (data, takenCamera) -> {
            capturing = false;
            takenCamera.startPreview();
            File file = newMediaFile("IMG_", ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            } catch (IOException e) {
                RLog.i(TAG, "takePhoto failed: " + e.getMessage());
                return;
            }
            if (cameraListener != null) {
                cameraListener.onTakePhoto(Uri.fromFile(file));
            }
        });
    }

    /** Starts recording video with sound; {@link #stopVideo()} ends it. */
    public void takeVideo() {
        if (camera == null) {
            return;
        }
        videoFile = newMediaFile("VID_", ".mp4");
        MediaRecorder mediaRecorder = new MediaRecorder();
        camera.unlock();
        mediaRecorder.setCamera(camera);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH));
        mediaRecorder.setOutputFile(videoFile.getPath());
        mediaRecorder.setOrientationHint(rotation);
        mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            RLog.i(TAG, "takeVideo failed: " + e.getMessage());
            mediaRecorder.release();
            camera.lock();
            return;
        }
        recorder = mediaRecorder;
        videoStartTime = SystemClock.elapsedRealtime();
    }

    /** Ends the recording and reports the file through onTakeVideo (nothing when no frame was recorded). */
    public void stopVideo() {
        int duration = (int) (SystemClock.elapsedRealtime() - videoStartTime);
        if (finishRecording(true) && cameraListener != null) {
            cameraListener.onTakeVideo(Uri.fromFile(videoFile), duration);
        }
    }

    /** Stops the recorder; the file is kept if keep and it holds a recording. Returns whether it was kept. */
    private boolean finishRecording(boolean keep) {
        boolean kept = keep;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Thrown when stop comes before any data was recorded; the file is unusable.
            kept = false;
        }
        recorder.release();
        recorder = null;
        camera.lock();
        if (!kept) {
            videoFile.delete();
        }
        return kept;
    }

    public boolean isRecording() {
        return recorder != null;
    }

    /** Drops a running recording and reports onCancel. */
    public void cancel() {
        if (isRecording()) {
            finishRecording(false);
        }
        if (cameraListener != null) {
            cameraListener.onCancel();
        }
    }

    /** Reopens on the other lens and reports whether it is the front one. */
    public void switchFace() {
        param.faceFront = !param.faceFront;
        releaseCamera();
        if (resumed) {
            openCamera();
        }
        if (cameraFaceListener != null) {
            cameraFaceListener.onOperateChange(param.faceFront);
        }
    }

    /** @param type 1 video, 2 photo */
    public void switchCameraType(int type) {
        param.type = type;
        applyParameters();
    }

    public void openFlashLight() {
        param.lightState = CameraParam.LIGHT_ON;
        applyParameters();
    }

    public void closeFlashLight() {
        param.lightState = CameraParam.LIGHT_OFF;
        applyParameters();
    }

    public int getCameraType() {
        return param.type;
    }

    public CameraParam getCameraParam() {
        return param;
    }

    private File newMediaFile(String prefix, String suffix) {
        File dir = new File(getContext().getFilesDir(), MEDIA_DIR);
        dir.mkdirs();
        return new File(dir, prefix + System.currentTimeMillis() + suffix);
    }

    public void setOnCameraListener(OnCameraListener listener) {
        cameraListener = listener;
    }

    public void setOnFocusListener(OnFocusListener listener) {
        focusListener = listener;
    }

    /** Told the type (1 video, 2 photo) each time a camera is opened. */
    public void setOnCameraBindListener(OnOperateChangeListener<Integer> listener) {
        cameraBindListener = listener;
    }

    /** Told whether the front lens is in use after each switch. */
    public void setOnCameraFaceListener(OnOperateChangeListener<Boolean> listener) {
        cameraFaceListener = listener;
    }

    /** Told of each horizontal swipe: true for a swipe to the left. */
    public void setCameraSlideListener(OnOperateChangeListener<Boolean> listener) {
        cameraSlideListener = listener;
    }
}
