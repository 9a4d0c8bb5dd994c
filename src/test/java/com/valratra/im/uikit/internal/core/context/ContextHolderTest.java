/*
 * Checks the kit's global context after the example host starts: the holder keeps the application,
 * a handler on the main looper, a foreground flag, and a weak reference to the resumed activity.
 * Pausing and stopping the activity must clear the flag and empty the reference.
 */
package com.valratra.im.uikit.internal.core.context;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.valratra.im.example.ExampleActivity;
import com.valratra.im.uikit.KitTestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Start-up fills the kit's context, which then follows the foreground activity. The only method of its
 * class: the kit tracks activities only on the first Application.
 */
@RunWith(RobolectricTestRunner.class)
public class ContextHolderTest {

    @Test
    public void startUpFillsContextAndFollowsTheForegroundActivity() {
        ActivityController<ExampleActivity> example = KitTestHost.startExample();

        assertSame(RuntimeEnvironment.getApplication(), ContextHolder.getContext());
        assertSame(Looper.getMainLooper(), ContextHolder.getMainHandler().getLooper());
        assertTrue(ContextHolder.isForeground());
        assertSame(example.get(), ContextHolder.getActivityWeakReference().get());

        // The activity is only stopped, not destroyed, so the empty reference shows the holder
        // lets go of it once the app leaves the foreground.
        example.pause().stop();
        assertFalse(ContextHolder.isForeground());
        assertNull(ContextHolder.getActivityWeakReference().get());
    }
}
