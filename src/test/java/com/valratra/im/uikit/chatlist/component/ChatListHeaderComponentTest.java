/*
 * Checks that the list header's title follows the connection status set on RongCoreClient. While
 * connecting the title grows by a dot every 500 ms, and it returns to the plain title once
 * connected. Also checks that the search button shows a toast.
 */
package com.valratra.im.uikit.chatlist.component;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.valratra.im.uikit.KitTestHost;
import com.valratra.im.uikit.R;

import io.rong.imlib.IRongCoreListener.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.RongCoreClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChatListHeaderComponentTest {

    @Test
    public void titleShowsTheConnectionStatus() {
        Activity activity = KitTestHost.startExample().get();
        TextView title = activity.findViewById(R.id.tv_title);
        assertEquals("Chats", title.getText().toString());

        RongCoreClient.setConnectionStatus(ConnectionStatus.CONNECTING);
        KitTestHost.idle();
        // The first dot shows as soon as the posted work runs, and 500 ms later there are two.
        assertEquals("Connecting.", title.getText().toString());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("Connecting..", title.getText().toString());

        RongCoreClient.setConnectionStatus(ConnectionStatus.NETWORK_UNAVAILABLE);
        // The unavailable text replaces the dots and is still shown after a full second of looper
        // time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Network unavailable", title.getText().toString());

        RongCoreClient.setConnectionStatus(ConnectionStatus.CONNECTED);
        // Connected restores the title shown at start.
        KitTestHost.idle();
        assertEquals("Chats", title.getText().toString());
    }

    @Test
    public void searchShowsItsNotice() {
        Activity activity = KitTestHost.startExample().get();

        activity.findViewById(R.id.btn_search).performClick();

        // Reads the text of the latest toast the app showed.
        assertEquals("Search", ShadowToast.getTextOfLatestToast());
    }
}
