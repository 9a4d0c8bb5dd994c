/*
 * Plays a vibration pattern through the system Vibrator. From API 26 it uses VibrationEffect;
 * before that it uses the older vibrate(long[], int) call.
 */
package com.valratra.im.uikit.internal.utils;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.valratra.im.uikit.internal.core.context.ContextHolder;

/** Haptic feedback (needs the VIBRATE permission). */
public class VibratorUtil {

    /** A short tick: no delay, 30 ms on. */
    public static final long[] VIBRATOR_PATTERN = {0, 30};

    private VibratorUtil() {
    }

    /** Plays the on/off pattern; repeat is the index to repeat from, -1 for once. */
    public static void startVibrator(long[] pattern, int repeat) {
        Vibrator vibrator = (Vibrator) ContextHolder.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // No service or no vibrator hardware makes the call a no-op.
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A repeat index other than -1 loops from that entry until the vibration is cancelled;
            // for example, 0 repeats the whole pattern.
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, repeat));
        } else {
            vibrator.vibrate(pattern, repeat);
        }
    }
}
