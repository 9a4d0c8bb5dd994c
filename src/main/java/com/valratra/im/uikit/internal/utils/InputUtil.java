/*
 * Soft-keyboard helpers for the chat input. They decide whether the popup-based height measurement
 * applies and store the measured height per orientation in the private "rc_kit_input" preferences.
 * They also show or hide the keyboard through InputMethodManager. Each orientation value gets its
 * own key, so portrait and landscape keep separate heights.
 */
package com.valratra.im.uikit.internal.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** Soft keyboard helpers: whether its height is measured, the measured height per orientation, show/hide. */
public class InputUtil {

    private static final String SP_NAME = "rc_kit_input";
    private static final String KEY_KEYBOARD_HEIGHT = "keyboard_height_";

    private InputUtil() {
    }

    /**
     * The keyboard height is measured (and the window left unresized) only on a full-screen
     * Activity; in multi-window mode the window resizes instead.
     */
    public static boolean useKeyboardHeightProvider(Context context) {
        // A context with no Activity behind it, such as the application context, returns false
        // because there is no window to measure.
        Activity activity = ScreenUtil.context2Activity(context);
        if (activity == null) {
            return false;
        }
        // isInMultiWindowMode exists only from API 24. The short-circuit keeps it from running on
        // older devices, which always get true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !activity.isInMultiWindowMode();
    }

    /** The keyboard height saved for a Configuration orientation, 0 when none. */
    public static int getSaveKeyBoardHeight(Context context, int orientation) {
        // For example, orientation 1 reads the key "keyboard_height_1".
        return preferences(context).getInt(KEY_KEYBOARD_HEIGHT + orientation, 0);
    }

    public static void saveKeyboardHeight(Context context, int orientation, int height) {
        // apply writes to disk asynchronously, but a read right after already sees the new value
        // in memory.
        preferences(context).edit().putInt(KEY_KEYBOARD_HEIGHT + orientation, height).apply();
    }

    /** Shows the keyboard for the field (taking focus), or hides it and, with clearFocus, drops the focus. */
    public static void forceSetSoftInputKeyBoard(EditText editText, boolean show, boolean clearFocus) {
        InputMethodManager imm =
                (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            // showSoftInput acts on the view currently serving input, so focus is requested first.
            editText.requestFocus();
            imm.showSoftInput(editText, 0);
        } else {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            if (clearFocus) {
                editText.clearFocus();
            }
        }
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
