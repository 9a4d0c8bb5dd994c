/*
 * End-to-end test of capturing from the kit's camera screen and sending the result. The FakeDevice
 * Recorder shadow makes recording leave a file, camera and audio permissions are granted, and a
 * back camera is registered before the screen opens. A photo is taken, previewed and confirmed.
 * Then video mode records for three seconds of looper time and is confirmed. Each time, the camera
 * activity is built by hand from the intent the chat started, and its result code and data are
 * handed back to the chat. The stored conversation must then hold both messages, sent.
 */
package com.valratra.im.uikit.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.valratra.im.uikit.FakeDevice;
import com.valratra.im.uikit.KitTestHost;
import com.valratra.im.uikit.R;
import com.valratra.im.uikit.internal.camera.CameraActivity;

import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.SightMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeDevice.Recorder.class)
public class CameraSendTest {

    /**
     * Shared by openCamera and confirm. open is the intent the result must answer, so each
     * openCamera call replaces it.
     */
    private Activity chat;
    private Intent open;

    @Test
    public void photoAndVideoFromTheCameraArePreviewedConfirmedAndSent() throws Exception {
        chat = ChatScreen.open("camera-peer");
        // Granted before opening so no permission request interrupts the flow.
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        FakeDevice.addBackCamera();

        Activity camera = openCamera();
        camera.findViewById(R.id.take_photo).performClick();
        KitTestHost.idle();
        // The capture ends on the image preview; nothing has been sent yet.
        assertTrue(camera.findViewById(R.id.rc_camera_preview_image).isShown());
        confirm(camera);

        // A video of 3 s.
        camera = openCamera();
        // Switches to video mode before the record button is used to start and stop recording.
        camera.findViewById(R.id.tv_video).performClick();
        camera.findViewById(R.id.take_video).performClick();
        // Three seconds of main-looper time pass between start and stop, which gives the 3 s
        // duration checked below.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        camera.findViewById(R.id.take_video).performClick();
        KitTestHost.idle();
        assertTrue(camera.findViewById(R.id.rc_camera_preview_video).isShown());
        confirm(camera);

        List<Message> stored = ChatScreen.stored("camera-peer");
        // Messages are stored newest first, so index 1 is the earlier photo and index 0 is the
        // video.
        assertEquals(2, stored.size());
        assertEquals(Message.SentStatus.SENT, stored.get(1).getSentStatus());
        assertTrue(((ImageMessage) stored.get(1).getContent()).getLocalPath().getPath().endsWith(".jpg"));
        assertEquals(Message.SentStatus.SENT, stored.get(0).getSentStatus());
        assertEquals(3, ((SightMessage) stored.get(0).getContent()).getDuration());
    }

    /** "+", then Camera: the camera screen. */
    private Activity openCamera() {
        open = MediaChatScreen.more(chat, R.string.rc_camera);
        // Robolectric does not follow startActivity, so the screen is built from the chat's
        // intent.
        return Robolectric.buildActivity(CameraActivity.class, open).setup().get();
    }

    /** Confirms the preview and hands the camera's result back to the chat. */
    private void confirm(Activity camera) throws Exception {
        camera.findViewById(R.id.rc_camera_confirm).performClick();
        // The camera's own result code and data go back to the chat as the answer to open.
        shadowOf(chat).receiveResult(open, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        MediaChatScreen.settle();
    }
}
