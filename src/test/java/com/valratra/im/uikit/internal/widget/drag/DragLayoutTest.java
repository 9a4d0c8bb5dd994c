package com.valratra.im.uikit.internal.widget.drag;

import static org.junit.Assert.assertEquals;

import android.util.Pair;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DragLayoutTest {

    private final List<Integer> states = new ArrayList<>();
    private DragLayout layout;

    @Test
    public void touchesGiveTheHoldStates() {
        layout = new DragLayout(RuntimeEnvironment.getApplication());
        layout.setOnStateChangeListener(states::add);
        layout.setSlideAutoCancelX(new Pair<>(0, 100));
        layout.setSlideWillCancelX(new Pair<>(0, 200));

        // Into the will-cancel range (told once), back out, released: sent.
        drag(300, 150, 160, 300);
        assertStates(DragLayout.STATE_START, DragLayout.STATE_WILL_CANCEL, DragLayout.STATE_DRAGGING, DragLayout.STATE_RELEASE, DragLayout.STATE_IDLE);
        // Released inside the will-cancel range: cancelled.
        drag(300, 150);
        assertStates(DragLayout.STATE_START, DragLayout.STATE_WILL_CANCEL, DragLayout.STATE_CANCEL, DragLayout.STATE_IDLE);
        // Into the auto-cancel range: cancelled at once, the rest of that gesture ignored.
        drag(300, 50, 300);
        assertStates(DragLayout.STATE_START, DragLayout.STATE_CANCEL, DragLayout.STATE_IDLE);
        // A gesture taken away cancels; stop() ends a hold as a release, and does nothing when idle.
        touch(MotionEvent.ACTION_DOWN, 300);
        touch(MotionEvent.ACTION_CANCEL, 300);
        assertStates(DragLayout.STATE_START, DragLayout.STATE_CANCEL, DragLayout.STATE_IDLE);
        touch(MotionEvent.ACTION_DOWN, 300);
        layout.stop();
        touch(MotionEvent.ACTION_UP, 300);
        layout.stop();
        assertStates(DragLayout.STATE_START, DragLayout.STATE_RELEASE, DragLayout.STATE_IDLE);
    }

    /** Down at the first x, moves through the others, up where the last move ended. */
    private void drag(int... xs) {
        touch(MotionEvent.ACTION_DOWN, xs[0]);
        for (int i = 1; i < xs.length; i++) {
            touch(MotionEvent.ACTION_MOVE, xs[i]);
        }
        touch(MotionEvent.ACTION_UP, xs[xs.length - 1]);
    }

    private void touch(int action, int rawX) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, rawX, 0, 0);
        layout.dispatchTouchEvent(event);
        event.recycle();
    }

    private void assertStates(Integer... expected) {
        assertEquals(Arrays.asList(expected), states);
        states.clear();
    }
}
