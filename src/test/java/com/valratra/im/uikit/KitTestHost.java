package com.valratra.im.uikit;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.valratra.im.example.ExampleActivity;
import com.valratra.im.uikit.chat.ChatActivity;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.ConversationIdentifier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the kit as the example app joins it. Each test class runs in a JVM of its own (see the
 * pom), but the methods of one class share the kit's and the SDK stand-in's process-wide state.
 */
public final class KitTestHost {

    private KitTestHost() {
    }

    /** Runs what is due on the main looper, where the SDK stand-in delivers its callbacks. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The example's screen: SDK started, chat configuration built, user connected, chat list shown. */
    public static ActivityController<ExampleActivity> startExample() {
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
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
}
