/*
 * Publishes one Status value for a conversation: either an animated typing text or the current
 * connection description. Typing changes arrive through a listener that init() registers with
 * RongCoreEventDispatcher. Connection changes come from an owned ConnectStatusHandler, whose
 * listener is attached in the constructor. While someone types, a main-thread runnable republishes
 * the typing text every 500 ms with a cycling number of dots. A connection change or an empty
 * typing set stops that loop and shows the latest connection text. stop() must follow init() so
 * the dispatcher listener is removed.
 */
package com.valratra.im.uikit.internal.core.chat.handler;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.internal.core.chatlist.handler.ConnectStatusHandler;
import com.valratra.im.uikit.internal.core.dispatcher.RongCoreEventDispatcher;
import com.valratra.im.uikit.internal.interfaces.IRongCoreEventListener;
import com.valratra.im.uikit.internal.utils.StringUtil;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.typingmessage.TypingStatus;

import java.util.Collection;
import java.util.Objects;

/**
 * 聊天状态处理器
 * <p>
 * Publishes either the typing text or the current connection description for one conversation.
 */
public class ChatStatusHandler extends DataHandler<ChatStatusHandler.Status> {
    private final ConversationIdentifier identifier;
    private final String TYPING = StringUtil.getString(R.string.rc_typing);
    private static final int DOT_INTERVAL_MILLIS = 500;
    private static final int MAX_DOT_COUNT = 3;
    private int count = 0;
    private final ConnectStatusHandler connectStatusHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Latest connection state, NORMAL until the first notification. Its description is restored
     * when typing ends.
     */
    private ConnectStatusHandler.ConnectStatus currentConnectStatus = ConnectStatusHandler.ConnectStatus.NORMAL;

    public ChatStatusHandler(@NonNull ConversationIdentifier identifier) {
        this.identifier = identifier;
        connectStatusHandler = new ConnectStatusHandler();
        connectStatusHandler.addDataChangeListener(connectStatus -> {
            currentConnectStatus = connectStatus;
            // A connection change cancels any running dot animation, so the connection text is not
            // overwritten 500 ms later.
            mainHandler.removeCallbacks(typingStatusRunnable);
            notifyDataChange(Status.CONNECT.setDescription(connectStatus.description));
        });
    }

    @Override
    public void init() {
        RongCoreEventDispatcher.getInstance().addObserverDispatcher(typingStatusChangedListener);
        connectStatusHandler.init();
    }

    @Override
    public void stop() {
        super.stop();
        mainHandler.removeCallbacks(typingStatusRunnable);
        connectStatusHandler.stop();
        RongCoreEventDispatcher.getInstance().removeObserverDispatcher(typingStatusChangedListener);
    }

    /**
     * Enum constants are single shared instances, so setDescription changes the text seen by every
     * holder of TYPING or CONNECT, including other ChatStatusHandler objects; listeners should
     * read the description at once.
     */
    public enum Status {
        TYPING(StringUtil.getString(R.string.rc_typing)),
        CONNECT(StringUtil.getString(R.string.rc_chat_list_title));

        private String description;

        Status(@NonNull String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        public Status setDescription(String description) {
            this.description = description;
            return this;
        }
    }

    public final IRongCoreEventListener typingStatusChangedListener = new IRongCoreEventListener() {
        @Override
        public void onTypingStatusChanged(Conversation.ConversationType type, String targetId, Collection<TypingStatus> typingStatusSet) {
            // Typing events from the dispatcher cover all conversations, so only those matching
            // this type and target id are handled.
            if (identifier.getType() == type && Objects.equals(identifier.getTargetId(), targetId)) {
                if (typingStatusSet != null && typingStatusSet.size() > 0) {
                    // typingStatusSet 是此时正在输入的用户列表
                    notifyDataChange(Status.TYPING.setDescription(StringUtil.getString(R.string.rc_typing)));
                    mainHandler.removeCallbacks(typingStatusRunnable);
                    mainHandler.post(typingStatusRunnable);
                } else {
                    mainHandler.removeCallbacks(typingStatusRunnable);
                    notifyDataChange(Status.CONNECT.setDescription(currentConnectStatus.description));
                }
            }
        }
    };

    private final Runnable typingStatusRunnable = new Runnable() {
        @Override
        public void run() {
            notifyDataChange(Status.TYPING.setDescription(obtainTypingDescription(TYPING)));
            // Reposts itself indefinitely; only removeCallbacks in the connection listener, the
            // empty-set branch or stop() ends the loop.
            mainHandler.postDelayed(typingStatusRunnable, DOT_INTERVAL_MILLIS);
        }
    };

    private String obtainTypingDescription(String typing) {
        // The count cycles 1, 2, 3, 0 dots. From 0 it gives "typing."; once it reaches 3, the next
        // call resets it to 0 and gives the bare text. It is not reset when typing restarts, so a
        // new round picks up the cycle where it stopped.
        if (count++ >= MAX_DOT_COUNT) {
            count = 0;
        }
        StringBuilder sb = new StringBuilder(typing);
        for (int i = 0; i < count; i++) {
            sb.append(".");
        }
        return sb.toString();
    }
}
