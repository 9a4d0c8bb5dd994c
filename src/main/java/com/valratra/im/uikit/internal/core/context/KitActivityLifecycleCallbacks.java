/*
 * Works out whether the app is in the foreground by tracking the most recently resumed activity.
 * The app counts as foreground from the first resume and as background only when that same tracked
 * activity stops. Each change is pushed into ContextHolder.
 */
package com.valratra.im.uikit.internal.core.context;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valratra.im.uikit.internal.log.RLog;

public class KitActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private final String TAG = "KitActivityLifecycleCallbacks";

    private Activity mTopForegroundActivity;

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        RLog.i(TAG, "onActivityResumed: whose state was changed");
        // When moving from activity A to B, B resumes before A stops, so B is already tracked at
        // that point. Foreground is set only when nothing was tracked, which avoids a false
        // toggle.
        if (mTopForegroundActivity == null) {
            ContextHolder.setForegroundState(true);
        }
        mTopForegroundActivity = activity;
        ContextHolder.setActivity(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        RLog.i(TAG, "onActivityStopped: whose state was changed");
        // A stop from any activity other than the tracked one, such as A after B resumed, is
        // ignored, so only leaving the last visible activity marks the app as background.
        if (mTopForegroundActivity == activity) {
            ContextHolder.setForegroundState(false);
            mTopForegroundActivity = null;
            ContextHolder.setActivity(null);
            RLog.i(TAG, "onActivityStopped: foregroundState = false");
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }
}
