/*
 * Plugs kit start-up into the SDK's extension-module lifecycle. onCreate stores the application
 * context, and onLogin sets up the local user database with that context. onServiceConnected
 * starts the event dispatcher, the notification, language and high-quality voice download managers
 * and the push-notify-level listener, then registers CombineMessage as a message type. Two flags
 * make the login and service steps run only on their first call for this instance, and the
 * remaining callbacks do nothing or return false or null.
 */
package com.valratra.im.uikit.internal.core.extension;

import android.content.Context;

import com.valratra.im.uikit.internal.core.context.ContextHolder;
import com.valratra.im.uikit.internal.core.dispatcher.RongCoreEventDispatcher;
import com.valratra.im.uikit.internal.core.manager.hqvoicemessage.HQVoiceMsgDownloadManager;
import com.valratra.im.uikit.internal.message.CombineMessage;
import com.valratra.im.uikit.internal.notification.MessageNotificationHelper;
import com.valratra.im.uikit.internal.notification.MessageNotificationManager;
import com.valratra.im.uikit.internal.userinfo.RongUserInfoManager;
import com.valratra.im.uikit.internal.utils.language.RongLanguageManager;

import io.rong.common.RLog;
import io.rong.imlib.IHandler;
import io.rong.imlib.IMLibExtensionModule;
import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.model.HardwareResource;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.List;

public class GlobalKitExtensionModule implements IMLibExtensionModule {

    private static final String TAG = "GlobalKitExtensionModule";

    private boolean hasConnected = false;
    private boolean hasServiceConnected = false;

    @Override
    public void onCreate(Context context, String appKey) {
        // With a null context the application context is not stored here, and the later
        // ContextHolder.getContext() call in onLogin depends on it.
        if (context == null) {
            return;
        }
        RLog.d(TAG, "onCreate : SDK initialization completed!");
        ContextHolder.setApplication(context.getApplicationContext());
    }

    @Override
    public void onLogin(String userId, String token) {
        // Nothing in this class resets the flag, so only the first login seen by this module
        // object initialises the user database.
        if (hasConnected) {
            return;
        }
        hasConnected = true;
        RLog.d(TAG, "onLogin : Connection successful!");
        RongUserInfoManager.getInstance().initAndUpdateUserDataBase(ContextHolder.getContext());
    }

    @Override
    public void onLogout() {}

    @Override
    public void onDisconnect() {}

    @Override
    public void onServiceConnected(
            Context appContext,
            IHandler service,
            IRongCoreListener.OnReceiveMessageListener listener) {
        // Same first-call guard as onLogin; it keeps RongCoreEventDispatcher.init() and the
        // manager inits from adding their SDK listeners a second time.
        if (hasServiceConnected) {
            return;
        }
        hasServiceConnected = true;
        RLog.d(TAG, "onServiceConnected : Service Connection successful!");

        RongCoreEventDispatcher.getInstance().init();
        MessageNotificationManager.getInstance().init();
        RongLanguageManager.getInstance().init();
        HQVoiceMsgDownloadManager.getInstance().init();
        MessageNotificationHelper.setPushNotifyLevelListener();

        // Only CombineMessage is registered here, passed to the SDK as a one-element list.
        List<Class<? extends MessageContent>> messages = new ArrayList<>();
        messages.add(CombineMessage.class);
        RongCoreClient.registerMessageType(messages);
    }

    @Override
    public void onConnectStatusChanged(IRongCoreListener.ConnectionStatusListener.ConnectionStatus status) {

    }

    @Override
    public boolean onReceiveMessage(Message message, int nLeft, boolean notify, int nFThreadLeft) {
        return false;
    }

    @Override
    public boolean onRequestHardwareResource(
            HardwareResource.ResourceType resourceType) {
        return false;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public List<Class<? extends MessageContent>> getMessageContentList() {
        return null;
    }

    @Override
    public List<Class<? extends MessageContent>> getCmdMessageContentList() {
        return null;
    }
}
