/* Stand-in for the IM SDK's save-path helper (local replacement, see README). */
package io.rong.imlib.common;

import java.io.File;

public class SavePathUtils {

    private SavePathUtils() {}

    /**
     * The folder files are saved in. No other save path is configurable here, so it is the given
     * default folder (e.g. the app's cache dir), created if missing.
     */
    public static File getSavePath(File defaultDir) {
        if (!defaultDir.exists()) {
            defaultDir.mkdirs();
        }
        return defaultDir;
    }
}
