/*
 * Static helpers: two Android version gates that require both the running platform and the app's
 * declared target SDK to reach a level, and an MD5 hex digest of a string.
 */
package com.valratra.im.uikit.internal.picture.tools;

import android.content.Context;
import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class RongUtils {

    private RongUtils() {
    }

    /** Whether both the device and the app's target are Android 14 (API 34) or newer. */
    public static boolean checkSDKVersionAndTargetIsUDC(Context context) {
        // Both must hold: a device on API 34 running an app that targets 33 gives false here,
        // while the Android 13 check gives true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
    }

    /** Whether both the device and the app's target are Android 13 (API 33) or newer. */
    public static boolean checkSDKVersionAndTargetIsTIRAMISU(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU;
    }

    /** Lower-case hex MD5 of the text's UTF-8 bytes. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0 to 255, and %02x pads it to two
                // digits. Byte -1 gives "ff" and byte 10 gives "0a", so the 16-byte digest always
                // yields 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform provides MD5.
            throw new IllegalStateException(e);
        }
    }
}
