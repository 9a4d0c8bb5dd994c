/*
 * Holds a list of messages that failed while offline. addResendMessage fills it, and needResend
 * and removeResendMessage read and trim it. A connection observer registered in the constructor
 * drains the list through resendAll on each CONNECTED status. The singleton is built on the first
 * getInstance call, so reconnects before that call are not observed. Every access to the list is
 * synchronized on the list itself.
 */
package com.valratra.im.uikit.internal.resend;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valratra.im.uikit.internal.core.dispatcher.MessageEventDispatcher;
import com.valratra.im.uikit.internal.core.dispatcher.RongCoreEventDispatcher;
import com.valratra.im.uikit.internal.interfaces.IRongCoreEventListener;
import com.valratra.im.uikit.internal.utils.MessageUtil;

import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.IRongCoreListener.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps messages that failed to send while the connection was down and sends them again when it
 * comes back. While a message waits, {@link #needResend(int)} is true and its row shows "sending"
 * instead of "failed".
 */
public class MessageResendManager {

    /** Told of a failed send once the manager has decided whether to keep the message. */
    public interface ResendCallback {
        void onResult(Message message, IRongCoreEnum.CoreErrorCode errorCode);
    }

    /**
     * Kept in failure order, with at most one entry per message id, because addResendMessage
     * removes any old entry before adding.
     */
    private final List<Message> mResendMessages = new ArrayList<>();

    private MessageResendManager() {
        // The observer object is not kept anywhere, so nothing here unregisters it.
        RongCoreEventDispatcher.getInstance()
                .addObserverDispatcher(
                        new IRongCoreEventListener() {
                            @Override
                            public void onChanged(ConnectionStatus status) {
                                if (status == ConnectionStatus.CONNECTED) {
                                    resendAll();
                                }
                            }
                        });
    }

    public static MessageResendManager getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * Takes a message whose send failed. It is kept for resending when the connection is not up;
     * a failure while connected is final. The callback is called either way, after the message is
     * kept, so the row it updates already sees {@link #needResend(int)}.
     */
    public void addResendMessage(
            @NonNull Message message,
            @Nullable IRongCoreEnum.CoreErrorCode errorCode,
            @NonNull ResendCallback callback) {
        // The status is read once, at the time of the failure, so a message that fails while
        // CONNECTED is not kept and stays failed.
        if (RongCoreClient.getInstance().getCurrentConnectionStatus() != ConnectionStatus.CONNECTED) {
            synchronized (mResendMessages) {
                // Removing before adding means a message that fails twice while offline keeps one
                // entry, moved to the end. Java monitors are reentrant, so the nested synchronized
                // in removeResendMessage does not block.
                removeResendMessage(message.getMessageId());
                mResendMessages.add(message);
            }
        }
        callback.onResult(message, errorCode);
    }

    /** True while the message waits to be resent. */
    public boolean needResend(int messageId) {
        synchronized (mResendMessages) {
            for (Message message : mResendMessages) {
                if (message.getMessageId() == messageId) {
                    return true;
                }
            }
            return false;
        }
    }

    /** Drops a waiting message, e.g. when its upload was cancelled. */
    public void removeResendMessage(int messageId) {
        synchronized (mResendMessages) {
            // Walks backwards so that removing by index does not skip the element that shifts into
            // the freed slot.
            for (int i = mResendMessages.size() - 1; i >= 0; i--) {
                if (mResendMessages.get(i).getMessageId() == messageId) {
                    mResendMessages.remove(i);
                }
            }
        }
    }

    /**
     * Sends every waiting message again, in the order they failed. One that fails again comes
     * back through {@link #addResendMessage}.
     */
    private void resendAll() {
        List<Message> messages;
        synchronized (mResendMessages) {
            // Copying and clearing under the lock, then sending outside it, keeps the lock free
            // while sends run. A message that fails again is added to the emptied list, not the
            // copy being walked. Example: ids 5 and 7 are waiting, the connection returns, the
            // list empties, and 5 then 7 are sent.
            messages = new ArrayList<>(mResendMessages);
            mResendMessages.clear();
        }
        for (Message message : messages) {
            if (MessageUtil.isSendMediaMessage(message)) {
                MessageEventDispatcher.getInstance().sendMediaMessage(message, null);
            } else {
                MessageEventDispatcher.getInstance().sendMessage(message, null);
            }
        }
    }

    private static class SingletonHolder {
        static final MessageResendManager sInstance = new MessageResendManager();
    }
}
