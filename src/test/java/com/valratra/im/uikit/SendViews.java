/*
 * Helpers for the send tests that find a TextView by its exact text and click the nearest ancestor
 * that has a click listener. They then run the main looper so posted work finishes. pickMoreAction
 * chains these: it opens the input bar's "+" panel, which appears as a dialog, and taps an entry
 * in it by its label.
 */
package com.valratra.im.uikit;

import static com.valratra.im.uikit.KitTestHost.idle;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

/** What the send tests look for and tap on screen. */
public final class SendViews {

    private SendViews() {
    }

    /** The first text view under root showing exactly text, null if none. */
    public static View find(View root, String text) {
        // The match is on the full text and is case-sensitive. Hidden views are searched too,
        // unlike Views.withText.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // Searches depth first in child order, so the first match in that order wins.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the nearest clickable view holding the text. */
    public static void clickText(View root, String text) {
        View view = find(root, text);
        // The text must exist and some ancestor must have a click listener. If find returns null,
        // this throws NullPointerException.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Ensures work that the click posted to the main looper has run before this returns.
        idle();
    }

    /** Taps "+" in the chat's input bar and then the named action in the panel it opens. */
    public static void pickMoreAction(Activity chat, String action) {
        ((ViewGroup) chat.findViewById(R.id.text_input).findViewById(R.id.ll_left_container)).getChildAt(0).performClick();
        // Lets the panel's dialog appear before it is looked up.
        idle();
        // The panel is taken to be the latest dialog Robolectric has recorded.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), action);
    }
}
