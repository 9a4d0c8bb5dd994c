/* Stand-in for the IM SDK's extension module contract (local replacement, see README). */
package io.rong.imlib;

import android.content.Context;

import java.util.List;

import io.rong.imlib.model.HardwareResource;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/** A module the client loads by class name at start-up and keeps informed of its lifecycle. */
public interface IMLibExtensionModule {

    void onCreate(Context context, String appKey);

    void onLogin(String userId, String token);

    void onLogout();

    void onDisconnect();

    void onServiceConnected(Context appContext, IHandler service, IRongCoreListener.OnReceiveMessageListener listener);

    void onConnectStatusChanged(IRongCoreListener.ConnectionStatusListener.ConnectionStatus status);

    /** True if the module consumed the message. */
    boolean onReceiveMessage(Message message, int left, boolean notify, int offlineLeft);

    boolean onRequestHardwareResource(HardwareResource.ResourceType resourceType);

    void onDestroy();

    /** Content types to register; may be null. */
    List<Class<? extends MessageContent>> getMessageContentList();

    List<Class<? extends MessageContent>> getCmdMessageContentList();
}
