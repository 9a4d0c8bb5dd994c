/*
 * Test helpers that bring the kit up through the example activity and drive the main looper, so
 * asynchronous SDK callbacks land before assertions. startExample must run before anything that
 * needs the SDK connected; openChat calls it itself. storedMessages reads back through the SDK
 * client and waits for the result by idling. Every helper ends with idle because results arrive as
 * main-looper tasks, not inline.
 */
package com.valratra.im.uikit;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.valratra.im.example.ExampleActivity;
import com.valratra.im.uikit.chat.ChatActivity;

import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.ConversationIdentifier;
import io.rong.imlib.model.Message;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the kit as the example app joins it. Each test class runs in a JVM of its own (see the
 * pom), but the methods of one class share the kit's and the SDK stand-in's process-wide state.
 */
public final class KitTestHost {

    private KitTestHost() {
    }

    /** Runs what is due on the main looper, where the SDK stand-in delivers its callbacks. */
    public static void idle() {
        // Runs only tasks already due at the current clock time. Delayed tasks need the clock
        // moved forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The example's screen: SDK started, chat configuration built, user connected, chat list shown. */
    public static ActivityController<ExampleActivity> startExample() {
        // setup takes the activity through create, start and resume, and makes it visible.
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        // Lets the SDK start-up and connection callbacks that the example posted run before
        // returning.
        idle();
        return controller;
    }

    /** Opens the chat screen for a conversation, after the example has started the SDK. */
    public static ActivityController<ChatActivity> openChat(Conversation.ConversationType type, String targetId) {
        startExample();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("ConversationIdentifier", ConversationIdentifier.obtain(type, targetId, ""));
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** The stored messages of a conversation, newest first, as the SDK stand-in holds them. */
    public static List<Message> storedMessages(Conversation.ConversationType type, String targetId) {
        List<Message> stored = new ArrayList<>();
        // At most 100 messages are read, so a longer conversation returns only its latest 100.
        RongCoreClient.getInstance().getLatestMessages(type, targetId, 100,
                new IRongCoreCallback.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        stored.addAll(messages);
                    }

                    // An error leaves the list empty, so callers see no messages rather than an
                    // exception.
                    @Override
                    public void onError(IRongCoreEnum.CoreErrorCode errorCode) {
                    }
                });
        // The callback is delivered on the main looper, so the list is filled only after this
        // idle.
        idle();
        return stored;
    }
}
