/*
 * Drives CameraActivity through its buttons with a fake back camera. Taps go through tap, which
 * clicks and then runs 10 ms of main-looper work. A recorded video and then a photo are each
 * retaken, and the test checks that the camera returns in the mode last used. A fresh activity is
 * then cancelled, which must finish it with RESULT_CANCELED.
 */
package com.valratra.im.uikit.internal.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.valratra.im.uikit.FakeDevice;
import com.valratra.im.uikit.KitTestHost;
import com.valratra.im.uikit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /**
     * Held in a field so tap always targets the current activity; it is replaced when the second
     * instance is built.
     */
    private Activity camera;

    @Test
    public void retakeGoesBackToTheCameraInItsModeCancelReturnsNothing() {
        KitTestHost.startExample();
        // The back camera is added before the activity is built, so setup finds a camera.
        FakeDevice.addBackCamera();
        camera = Robolectric.buildActivity(CameraActivity.class).setup().get();

        // A video recorded, then retaken: back to the camera, still in video mode.
        tap(R.id.tv_video);
        tap(R.id.take_video);
        // Two seconds of looper time pass between the start and stop taps, so a recording exists
        // to retake.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        tap(R.id.take_video);
        tap(R.id.rc_camera_retake);
        assertTrue(camera.findViewById(R.id.take_video).isShown());
        assertFalse(camera.findViewById(R.id.take_photo).isShown());
        // Then a photo, retaken: back to the camera, now in photo mode.
        tap(R.id.tv_photo);
        tap(R.id.take_photo);
        tap(R.id.rc_camera_retake);
        assertTrue(camera.findViewById(R.id.take_photo).isShown());
        assertFalse(camera.findViewById(R.id.take_video).isShown());

        // The cancel button closes the camera with no result.
        camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        tap(R.id.cancel);
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
    }

    private void tap(int id) {
        camera.findViewById(id).performClick();
        // Running 10 ms of main-looper work after each click lets the state change it posts take
        // effect before the next check.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
    }
}
