/*
 * Checks how the kit gates the camera behind CAMERA and RECORD_AUDIO. With an app interceptor
 * configured, the interceptor receives the permission list and its callback decides, and no system
 * request is made. Without one, the chat activity makes a system request, and only a full grant
 * opens the camera screen. Permissions that are already granted skip the request. The interceptor
 * lives in process-wide ConfigCenter state, so each test sets it explicitly: test order is not
 * fixed, and the class's tests share one JVM.
 */
package com.valratra.im.uikit.base;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.valratra.im.uikit.KitTestHost;
import com.valratra.im.uikit.R;
import com.valratra.im.uikit.Views;
import com.valratra.im.uikit.chat.ChatActivity;
import com.valratra.im.uikit.config.ConfigCenter;
import com.valratra.im.uikit.interfaces.PermissionInterceptor;
import com.valratra.im.uikit.internal.camera.CameraActivity;

import io.rong.imlib.model.Conversation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionFragmentTest {

    /**
     * The order matters because the assertions compare lists: the kit must ask for camera, then
     * audio.
     */
    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    /**
     * Compared with the class name of the started intent's component.
     */
    private static final String CAMERA_SCREEN = CameraActivity.class.getName();

    /** Taps "+" and then Camera in the chat's input bar. */
    private static void tapCamera(Activity chat) {
        ((ViewGroup) chat.findViewById(R.id.text_input).findViewById(R.id.ll_left_container)).getChildAt(0).performClick();
        // The "+" panel opens as a dialog, and idle lets it appear.
        KitTestHost.idle();
        // withText skips hidden views, so only a shown "Camera" entry is tapped. A missing entry
        // throws NullPointerException.
        Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Camera").performClick();
        // Runs the permission check that the tap triggers.
        KitTestHost.idle();
    }

    /** The next activity started, past the system's permission requests. */
    private static String started(Activity activity) {
        Intent intent;
        // Drains the started-activity queue one intent per call, so each call sees only the starts
        // made since the last one. Returns null once the queue is empty.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            // Intents with no explicit component are skipped. The first intent that has one names
            // the screen.
            if (intent.getComponent() != null) {
                return intent.getComponent().getClassName();
            }
        }
        return null;
    }

    /** The app's interceptor is asked for the camera's permissions, and its answer opens the camera. */
    @Test
    public void interceptorDecidesCameraPermissions() {
        List<String> asked = new ArrayList<>();
        List<PermissionInterceptor.CallBack> answers = new ArrayList<>();
        // The interceptor records what it was asked and keeps the callback without answering, so
        // the test decides when to grant.
        ConfigCenter.getFeatureConfig().setPermissionInterceptor((context, permissions, callBack) -> {
            asked.addAll(permissions);
            answers.add(callBack);
        });
        ChatActivity chat = KitTestHost.openChat(Conversation.ConversationType.PRIVATE, "camera-peer").get();

        tapCamera(chat);
        assertEquals(Arrays.asList(CAMERA_PERMISSIONS), asked);
        // Nothing goes to the system while the interceptor is deciding, and nothing starts before
        // its answer.
        assertNull(shadowOf(chat).getLastRequestedPermission());
        assertNull(started(chat));
        // Confirming the stored callback is what opens the camera.
        answers.get(0).onConfirm();
        assertEquals(CAMERA_SCREEN, started(chat));
    }

    /** Without an interceptor the system asks and only a full grant goes on; granted permissions go on at once. */
    @Test
    public void systemPathAndGrantedPermissions() {
        // Clears any interceptor that an earlier test in this JVM may have set.
        ConfigCenter.getFeatureConfig().setPermissionInterceptor(null);
        ChatActivity chat = KitTestHost.openChat(Conversation.ConversationType.PRIVATE, "camera-screen").get();

        tapCamera(chat);
        ShadowActivity.PermissionsRequest request = shadowOf(chat).getLastRequestedPermission();
        assertEquals(Arrays.asList(CAMERA_PERMISSIONS), Arrays.asList(request.requestedPermissions));
        // Only one of the two permissions is granted, and a partial grant must not open the
        // camera.
        chat.onRequestPermissionsResult(request.requestCode, CAMERA_PERMISSIONS, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        KitTestHost.idle();
        assertNull(started(chat));

        tapCamera(chat);
        request = shadowOf(chat).getLastRequestedPermission();
        // The same request code comes back with both permissions granted this time.
        chat.onRequestPermissionsResult(request.requestCode, CAMERA_PERMISSIONS, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        KitTestHost.idle();
        assertEquals(CAMERA_SCREEN, started(chat));

        // Once the app holds both permissions, a tap opens the camera straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA_PERMISSIONS);
        tapCamera(chat);
        assertEquals(CAMERA_SCREEN, started(chat));
        // No new system request was made, so the last recorded request is still the object from
        // the full-grant round.
        assertSame(request, shadowOf(chat).getLastRequestedPermission());
    }
}
