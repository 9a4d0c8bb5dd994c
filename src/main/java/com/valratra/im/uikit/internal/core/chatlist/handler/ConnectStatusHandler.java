/*
 * Turns the core client's connection status into a title state for the chat list: connected gives
 * NORMAL, connecting gives CONNECTING with a cycling row of dots, and any other status gives FAIL.
 * A listener registered in the constructor drives the changes, init() replays the current status
 * once, and stop() removes both the listener and the dot animation. Observers get updates only
 * when the config enables the connecting status.
 */
package com.valratra.im.uikit.internal.core.chatlist.handler;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.config.ConfigCenter;
import com.valratra.im.uikit.internal.core.chat.handler.DataHandler;
import com.valratra.im.uikit.internal.utils.StringUtil;

import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.RongCoreClient;

public class ConnectStatusHandler extends DataHandler<ConnectStatusHandler.ConnectStatus> {

    private final String CONNECTING = StringUtil.getString(R.string.rc_connecting);
    private static final int DOT_INTERVAL_MILLIS = 500;
    private final IRongCoreListener.ConnectionStatusListener connectionStatusListener;
    /**
     * Dot frames are posted here; each status change removes the pending frame before acting.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final int MAX_DOT_COUNT = 3;
    /**
     * Number of dots in the current frame, reset to 0 each time connecting starts.
     */
    private int count = 0;

    public enum ConnectStatus {
        /**
         * The CONNECTING description is rewritten on the shared enum constant for every frame.
         */
        NORMAL(StringUtil.getString(R.string.rc_chat_list_title)), CONNECTING(StringUtil.getString(R.string.rc_connecting)), FAIL(StringUtil.getString(R.string.rc_network_unavailable));
        // 连接中状态的描述会被动态修改
        @Nullable
        public String description;

        ConnectStatus(@NonNull String description) {
            this.description = description;
        }
    }

    public ConnectStatusHandler() {
        connectionStatusListener = status -> {
            switch (status) {
                case CONNECTED:
                    mainHandler.removeCallbacks(connectStatusRunnable);
                    notifyDataChange(ConnectStatus.NORMAL);
                    break;
                case CONNECTING:
                    count = 0;
                    // Any earlier loop is removed before posting, so repeated connecting events
                    // leave one loop running.
                    mainHandler.removeCallbacks(connectStatusRunnable);
                    mainHandler.post(connectStatusRunnable);
                    break;
                default:
                    mainHandler.removeCallbacks(connectStatusRunnable);
                    notifyDataChange(ConnectStatus.FAIL);
                    break;
            }
        };
        RongCoreClient.addConnectionStatusListener(connectionStatusListener);
    }

    @Override
    public void init() {
        // Replays the current status through the listener, so observers get a state before any
        // change arrives.
        connectionStatusListener.onChanged(RongCoreClient.getInstance().getCurrentConnectionStatus());
    }

    @Override
    public void stop() {
        super.stop();
        RongCoreClient.removeConnectionStatusListener(connectionStatusListener);
        mainHandler.removeCallbacks(connectStatusRunnable);
    }

    @Override
    protected void notifyDataChange(ConnectStatus connectStatus) {
        if (ConfigCenter.isShowConnectingStatus()) {
            super.notifyDataChange(connectStatus);
        }
    }


    private final Runnable connectStatusRunnable = new Runnable() {
        @Override
        public void run() {
            ConnectStatus.CONNECTING.description = obtainConnectingDescription();
            notifyDataChange(ConnectStatus.CONNECTING);
            // Reposts itself every 500 ms until a status change or stop() removes it.
            mainHandler.postDelayed(connectStatusRunnable, DOT_INTERVAL_MILLIS);
        }
    };

    private String obtainConnectingDescription() {
        // Dots cycle 1, 2, 3, 0: count goes from 0 to 1, 2 and 3, then on the fourth call 3 is not
        // below the limit and count is reset to 0.
        if (count++ >= MAX_DOT_COUNT) {
            count = 0;
        }
        StringBuilder sb = new StringBuilder(CONNECTING);
        for (int i = 0; i < count; i++) {
            sb.append(".");
        }
        return sb.toString();
    }
}
