/*
 * Test fixtures that set up Robolectric's camera and media-recorder shadows so the camera screens
 * can run off-device. addBackCamera registers camera 0 together with a QUALITY_HIGH camcorder
 * profile. The Recorder shadow, installed per test class through @Config(shadows = ...), makes
 * start leave a non-empty file at the recorder's output path, so code that reads the recording
 * finds data.
 */
package com.valratra.im.uikit;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/** The device's camera and recorder, as Robolectric's shadows stand in for them. */
public final class FakeDevice {

    private FakeDevice() {
    }

    /** A back camera (id 0) that also records video. */
    public static void addBackCamera() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Registers a camcorder profile for camera 0 at QUALITY_HIGH, so a lookup of that profile
        // finds one.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                0, CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                2_000_000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 96_000, 44_100, 1));
    }

    /** The recorder: once started, its output file holds what it "recorded". */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {

        @Implementation
        @Override
        protected void start() {
            // The base shadow's start runs first, so its state is already recording before the
            // file is written.
            super.start();
            // The output file must be set before start. 40 KiB of zeros stand in for the recorded
            // content, and an existing file at that path is truncated.
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[40 * 1024]);
            } catch (IOException e) {
                // I/O failures are rethrown unchecked because the overridden start declares no
                // checked exception. The test then fails at this point.
                throw new IllegalStateException(e);
            }
        }
    }
}
