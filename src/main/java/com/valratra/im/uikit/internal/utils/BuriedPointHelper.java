/*
 * Process-wide singleton that records usage tags. Each tag is only written to the kit log at info
 * level under the "BuriedPoint" tag.
 */
package com.valratra.im.uikit.internal.utils;

import com.valratra.im.uikit.internal.log.RLog;

/** Usage report: each page or click tag (see ReportTag) is written to the log. */
public class BuriedPointHelper {

    private static final String TAG = "BuriedPoint";
    private static final BuriedPointHelper INSTANCE = new BuriedPointHelper();

    private BuriedPointHelper() {
    }

    public static BuriedPointHelper getInstance() {
        return INSTANCE;
    }

    public void report(String tag) {
        RLog.i(TAG, tag);
    }
}
