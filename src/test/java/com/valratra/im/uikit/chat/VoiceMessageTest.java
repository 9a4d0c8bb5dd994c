/*
 * Drives a chat's voice button with raw touch events under a fake recorder. One test walks the
 * whole gesture: the first press only asks for the microphone, a 3 s hold then release sends a
 * 3-second voice message, and a half-second hold is refused with a toast. A hold slid left shows
 * the cancel hints and ends cancelled with nothing new stored. touch dispatches each event to the
 * mic field and idles, so every assertion sees the screen after the event.
 */
package com.valratra.im.uikit.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valratra.im.uikit.FakeDevice;
import com.valratra.im.uikit.KitTestHost;
import com.valratra.im.uikit.R;
import com.valratra.im.uikit.internal.widget.drag.DragLayout;

import io.rong.imlib.model.Message;
import io.rong.message.HQVoiceMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeDevice.Recorder.class)
public class VoiceMessageTest {

    /**
     * Set by the test before the first touch, which dispatches to it.
     */
    private DragLayout mic;

    @Test
    public void holdRecordsSlideCancelsTooShortIsRefusedReleaseSends() {
        Activity chat = ChatScreen.open("voice-peer");
        mic = chat.findViewById(R.id.dl_voice);
        int width = ((ViewGroup) chat.findViewById(R.id.text_input)).getChildAt(0).getMeasuredWidth();
        // Touches sit one pixel inside the right edge of the input bar's first child, and the
        // slides use fractions of the same width; with width 1000 that is 999 to hold, 600 to
        // warn, 250 to cancel.
        int hold = width - 1;
        View voice = chat.findViewById(R.id.voice_input);
        TextView hint = voice.findViewById(R.id.tv_voice_cancel);

        // The first press asks for the microphone; the grant starts no recording by itself.
        touch(MotionEvent.ACTION_DOWN, hold);
        touch(MotionEvent.ACTION_UP, hold);
        ShadowActivity.PermissionsRequest request = shadowOf(chat).getLastRequestedPermission();
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        chat.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        // 61 s of looper time gives any recording the grant might have started time to end and be
        // sent; the empty store shows none began.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(ChatScreen.stored("voice-peer").isEmpty());

        // Held for 3 s and released: sent.
        touch(MotionEvent.ACTION_DOWN, hold);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(voice.isShown());
        // The timer shows the whole seconds of the hold as mm:ss.
        assertEquals("00:03", ((TextView) voice.findViewById(R.id.tv_voice_time)).getText().toString());
        touch(MotionEvent.ACTION_UP, hold);
        assertFalse(voice.isShown());
        List<Message> stored = ChatScreen.stored("voice-peer");
        assertEquals(1, stored.size());
        assertEquals(3, ((HQVoiceMessage) stored.get(0).getContent()).getDuration());
        assertEquals(Message.SentStatus.SENT, stored.get(0).getSentStatus());

        // Released after half a second: too short.
        ShadowToast.reset();
        touch(MotionEvent.ACTION_DOWN, hold);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        touch(MotionEvent.ACTION_UP, hold);
        assertEquals(chat.getString(R.string.rc_record_time_short), ShadowToast.getTextOfLatestToast());

        // Slid left into the will-cancel zone, back, then far left: cancelled.
        touch(MotionEvent.ACTION_DOWN, hold);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        touch(MotionEvent.ACTION_MOVE, width * 6 / 10);
        assertEquals(chat.getString(R.string.rc_release_cancel), hint.getText().toString());
        touch(MotionEvent.ACTION_MOVE, hold);
        assertEquals(chat.getString(R.string.rc_slide_cancel), hint.getText().toString());
        touch(MotionEvent.ACTION_MOVE, width / 4);
        touch(MotionEvent.ACTION_UP, width / 4);
        assertEquals(chat.getString(R.string.rc_audio_cancel), ShadowToast.getTextOfLatestToast());
        assertFalse(voice.isShown());
        // Still only the 3-second message: neither the too-short recording nor the cancelled one
        // was stored.
        assertEquals(1, ChatScreen.stored("voice-peer").size());
    }

    private void touch(int action, int rawX) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, rawX, 0, 0);
        mic.dispatchTouchEvent(event);
        // Recycling returns the event to the pool once dispatch has returned.
        event.recycle();
        KitTestHost.idle();
    }
}
