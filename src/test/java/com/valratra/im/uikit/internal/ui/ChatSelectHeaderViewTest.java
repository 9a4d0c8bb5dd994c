/*
 * Checks that ChatSelectHeaderView shows the number passed to notifyStatus and passes a click on
 * its cancel button to the listener set on it.
 */
package com.valratra.im.uikit.internal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.valratra.im.uikit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatSelectHeaderViewTest {

    @Test
    public void showsCheckedCountAndHandsOnCancel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The kit theme is applied before the view is built, since the view is inflated against
        // the activity's theme.
        activity.setTheme(R.style.Theme_UiKit);
        ChatSelectHeaderView view = new ChatSelectHeaderView(activity, null);
        // A one-element array lets the lambda record the click.
        boolean[] cancelled = {false};
        view.setOnCancelClickListener(v -> cancelled[0] = true);

        view.notifyStatus(3);
        view.findViewById(R.id.btn_cancel).performClick();

        assertEquals("3", ((TextView) view.findViewById(R.id.tv_checked_num)).getText().toString());
        assertTrue(cancelled[0]);
    }
}
