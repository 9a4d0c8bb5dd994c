/*
 * Test helpers for the entries of a chat's "+" panel and for the kit's upload executor. more
 * clicks the first child of the input bar's left container, finds the entry by its title in the
 * latest dialog, and returns the intent the chat started for a result. settle alternates draining
 * the upload executor with idling the main looper.
 */
package com.valratra.im.uikit.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valratra.im.uikit.KitTestHost;
import com.valratra.im.uikit.R;
import com.valratra.im.uikit.internal.utils.ExecutorHelper;

import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

/** Taps a chat's "+" entries and lets the kit's uploads run. */
final class MediaChatScreen {

    private MediaChatScreen() {
    }

    /** The first view under root that matches, depth first; null if none. */
    private static View find(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps "+", then the entry with this title; returns what the chat started for a result. */
    static Intent more(Activity chat, int title) {
        ViewGroup left = chat.findViewById(R.id.text_input).findViewById(R.id.ll_left_container);
        left.getChildAt(0).performClick();
        // If no TextView in the dialog has exactly the title's text, find returns null and this
        // call throws.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof TextView
                && chat.getString(title).contentEquals(((TextView) v).getText())).performClick();
        KitTestHost.idle();
        // Takes the intent off the shadow's queue, so a later call sees only later starts; if
        // nothing was started, reading .intent throws.
        return shadowOf(chat).getNextStartedActivityForResult().intent;
    }

    /** Lets the kit's upload thread and the main looper run until both are done. */
    static void settle() throws Exception {
        // Three rounds let work that one side posts to the other run in turn; the count is fixed,
        // not a check that both are empty.
        for (int i = 0; i < 3; i++) {
            drainUploads();
            KitTestHost.idle();
        }
    }

    /** Waits until the kit's upload thread has run what it was given. */
    static void drainUploads() throws Exception {
        FutureTask<Void> done = new FutureTask<>(() -> null);
        // The empty task queues behind everything already given to the executor; if it runs tasks
        // in order, get returning means those have run, and get rethrows a failure of this task
        // only.
        ExecutorHelper.getInstance().uploadExecutor().execute(done);
        done.get();
    }
}
