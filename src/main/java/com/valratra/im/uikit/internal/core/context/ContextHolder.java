/*
 * Keeps process-wide Android state in static fields: the application Context, a Handler on the
 * main looper, a foreground flag and a weak reference to the current Activity. setApplication must
 * run first, because it creates the Handler and registers KitActivityLifecycleCallbacks. Those
 * callbacks then drive setForegroundState and setActivity as activities resume and stop.
 */
package com.valratra.im.uikit.internal.core.context;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valratra.im.uikit.internal.log.RLog;
import com.valratra.im.uikit.internal.utils.RongDateUtil;

import io.rong.imlib.RongCoreClient;

import java.lang.ref.WeakReference;

public class ContextHolder {
    @SuppressLint("StaticFieldLeak")
    private static Context sContext;
    private static Handler sMainHandler;
    private static boolean sIsForeground;
    private static WeakReference<Activity> sActivity;

    private ContextHolder() {
    }


    public static void setApplication(@NonNull Context context) {
        // Only the first call takes effect; later calls return early and keep the original context
        // and handler.
        if (sContext != null) {
            return;
        }

        RLog.i("ContextHolder", "Init App Context");
        sContext = context;
        sMainHandler = new Handler(Looper.getMainLooper());
        // Lifecycle tracking is registered only when an Application is passed; with any other
        // Context, the callbacks never update the foreground flag or the activity reference.
        if (context instanceof Application) {
            Application application = (Application) context;
            application.registerActivityLifecycleCallbacks(new KitActivityLifecycleCallbacks());
        }


    }

    @NonNull
    public static Context getContext() {
        return sContext;
    }

    @NonNull
    public static Handler getMainHandler() {
        return sMainHandler;
    }

    public static void setForegroundState(boolean isForeground) {
        sIsForeground = isForeground;
        // Also refreshes the cached server time as local time minus the SDK delta. For example, a
        // local time of 1,000,000 ms with a delta of 200 gives 999,800.
        RongDateUtil.CURRENT_SERVER_TIME = System.currentTimeMillis() - RongCoreClient.getInstance().getDeltaTime();
        RLog.i("ContextHolder", "App foreground and background status : " + isForeground);
    }

    public static boolean isForeground() {
        return sIsForeground;
    }

    public static void setActivity(Activity activity) {
        if (activity != null) {
            sActivity = new WeakReference<>(activity);
        } else if (sActivity != null) {
            sActivity.clear();
        }
    }

    @Nullable
    public static WeakReference<Activity> getActivityWeakReference() {
        return sActivity;
    }
}
