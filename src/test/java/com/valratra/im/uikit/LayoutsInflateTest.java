/*
 * Inflates every layout file under the module's src/main/res/layout using the themed context of
 * the running example activity. It fails with the name of the first layout that throws. File names
 * are mapped to R.layout ids by reflection.
 */
package com.valratra.im.uikit;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflatesUnderTheKitsTheme() throws Exception {
        // The example activity is used so that inflation resolves attributes through the theme it
        // runs under.
        Activity activity = KitTestHost.startExample().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The kit's own layouts (R.layout also holds the libraries').
        for (String file : new File("src/main/res/layout").list()) {
            // Every file is assumed to end in ".xml", so "chat_item.xml" becomes the field name
            // "chat_item".
            String name = file.substring(0, file.length() - ".xml".length());
            try {
                // A file without a matching R.layout field throws NoSuchFieldException, which the
                // method declares. Inflating into a throwaway FrameLayout with attach set also
                // lets <merge> layouts inflate, since they require a root.
                assertNotNull(inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(activity), true));
            } catch (RuntimeException e) {
                // Wraps any runtime failure, such as an InflateException, with the layout's name.
                throw new AssertionError("layout " + name + " does not inflate", e);
            }
        }
    }
}
