/*
 * Checks that once the example host has connected, each kind of SDK event reaches an observer
 * added to the core event dispatcher, once and in the order raised. The observer is a dynamic
 * proxy over the listener interface that records each method name it is called with. The events
 * are raised one after another through the client and the local server, and the main looper is
 * idled only at the end, so the recorded list also checks delivery order.
 */
package com.valratra.im.uikit.internal.core.extension;

import static com.valratra.im.uikit.chatlist.ChatListScreen.PRIVATE;
import static org.junit.Assert.assertEquals;

import com.valratra.im.uikit.KitTestHost;
import com.valratra.im.uikit.internal.core.dispatcher.RongCoreEventDispatcher;
import com.valratra.im.uikit.internal.interfaces.IRongCoreEventListener;

import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.IRongCoreListener.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.LocalServer;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Once connected, each SDK event reaches the kit's observers. */
@RunWith(RobolectricTestRunner.class)
public class GlobalKitExtensionModuleTest {

    @Test
    public void connectingWiresTheKitToEachSdkEvent() {
        KitTestHost.startExample();
        List<String> heard = new ArrayList<>();
        // Records each event it hears; equals is identity, as the dispatcher compares observers.
        RongCoreEventDispatcher.getInstance().addObserverDispatcher((IRongCoreEventListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IRongCoreEventListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("equals")) {
                        return proxy == args[0];
                    }
                    heard.add(method.getName());
                    // hashCode needs an int because a null cannot be unboxed; every listener
                    // method returns void, so null serves for those. hashCode calls are recorded
                    // as well, so the exact list below also shows the dispatcher made none.
                    return method.getName().equals("hashCode") ? 0 : null;
                }));

        // A connection status change reaches observers as onChanged, the first name expected.
        RongCoreClient.setConnectionStatus(ConnectionStatus.NETWORK_UNAVAILABLE);
        Message message = LocalServer.receiveMessage(PRIVATE, "events-bob", "events-bob", TextMessage.obtain("hi"));
        LocalServer.receiveRecall(message.getUId());
        LocalServer.receiveConversationStatus(PRIVATE, "events-bob", true,
                IRongCoreEnum.PushNotificationLevel.PUSH_NOTIFICATION_LEVEL_ALL_MESSAGE);
        LocalServer.receivePrivateReadReceipt("events-bob", 7);
        LocalServer.receiveReadTimeSync(PRIVATE, "events-bob", 8);
        LocalServer.receiveTypingStatus(PRIVATE, "events-bob", "events-bob", "RC:TxtMsg");
        // Runs the deliveries posted to the main looper before the recorded names are compared.
        KitTestHost.idle();

        assertEquals(Arrays.asList("onChanged", "onReceivedMessage", "onMessageRecalled", "onStatusChanged",
                "onPrivateMessageReceiptResponse", "onSyncConversationReadTime", "onTypingStatusChanged"), heard);
    }
}
