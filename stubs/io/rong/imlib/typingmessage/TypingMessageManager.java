/* Stand-in for the IM SDK's typing status manager (local replacement, see README). */
package io.rong.imlib.typingmessage;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.LocalServer;
import io.rong.imlib.model.Conversation;

/**
 * Sends my typing status to the server stand-in and tells the listener who is typing. A received
 * typing status lasts {@link #TYPING_MILLIS} unless renewed; the listener then hears an empty set.
 * A process-wide singleton; the listener is called on the main thread.
 */
public class TypingMessageManager {

    static final long TYPING_MILLIS = 6000;

    private static final TypingMessageManager sInstance = new TypingMessageManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Pending "stopped typing" per conversation; main thread only. */
    private final Map<String, Runnable> expiries = new HashMap<>();
    private volatile IRongCoreListener.TypingStatusListener listener;

    private TypingMessageManager() {}

    public static TypingMessageManager getInstance() {
        return sInstance;
    }

    /** Whether typing statuses are sent and shown: always, here. */
    public boolean isShowMessageTyping() {
        // Always true in this stub; in the SDK, this follows the app's setting for whether typing
        // statuses are on.
        return true;
    }

    public void setTypingMessageStatusListener(IRongCoreListener.TypingStatusListener listener) {
        this.listener = listener;
    }

    /** Sends my typing status for the conversation (called by the clients). */
    public void sendTypingStatus(Conversation.ConversationType type, String targetId, String typingContentType) {
        LocalServer.onTypingStatusSent(type, targetId, typingContentType);
    }

    /** userId is typing typingContentType in the conversation (called by LocalServer). */
    public void onTypingStatusReceived(final Conversation.ConversationType type, final String targetId,
                                       final String userId, final String typingContentType) {
        final String key = type.getValue() + "/" + targetId;
        mainHandler.post(() -> {
            Runnable previous = expiries.remove(key);
            if (previous != null) {
                mainHandler.removeCallbacks(previous);
            }
            notifyListener(type, targetId, new TypingStatus(userId, typingContentType, System.currentTimeMillis()));
            Runnable expiry = new Runnable() {
                @Override
                public void run() {
                    expiries.remove(key);
                    notifyListener(type, targetId, null);
                }
            };
            expiries.put(key, expiry);
            mainHandler.postDelayed(expiry, TYPING_MILLIS);
        });
    }

    private void notifyListener(Conversation.ConversationType type, String targetId, TypingStatus status) {
        IRongCoreListener.TypingStatusListener current = listener;
        if (current != null) {
            current.onTypingStatusChanged(type, targetId,
                    status == null ? Collections.<TypingStatus>emptyList() : Collections.singletonList(status));
        }
    }
}
