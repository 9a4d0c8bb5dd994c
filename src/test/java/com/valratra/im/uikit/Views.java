/*
 * Screen helpers for tests. withText finds shown text views, ancestor climbs to the view with a
 * given id, and advance runs the main looper while the clock moves forward. root returns an
 * activity's decor view as the starting point for the searches.
 */
package com.valratra.im.uikit;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Finding and driving what is on screen. */
public final class Views {

    private Views() {
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Runs what the main looper has due as the clock moves on by ms. */
    public static void advance(long ms) {
        // Runs, in time order, the tasks that fall due within the next ms milliseconds.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The first shown text view under root with this text, or null. */
    public static TextView withText(View root, String text) {
        // A view that is INVISIBLE or GONE hides its whole subtree from the search, so matches
        // under a hidden parent are skipped.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        TextView found = null;
        // The loop stops at the first child subtree that yields a match.
        for (int i = 0; root instanceof ViewGroup && found == null && i < ((ViewGroup) root).getChildCount(); i++) {
            found = withText(((ViewGroup) root).getChildAt(i), text);
        }
        return found;
    }

    /** The nearest view holding view, itself included, with this id. */
    public static View ancestor(View view, int id) {
        // The view itself is checked first. The loop's only exit is a match, so the id must exist
        // on the path upward.
        while (view.getId() != id) {
            view = (View) view.getParent();
        }
        return view;
    }
}
