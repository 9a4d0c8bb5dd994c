/*
 * Runs the media picker end to end against a fake media provider: a fragment in a plain host
 * activity opens the gallery for result, the started intent is replayed into a real picker
 * activity, grid cells are tapped and the returned list is checked. The fake provider serves two
 * images and two videos whose grid positions 0 to 3 follow the order they were added. The test
 * checks the video duration limit, the maximum pick count, how picks are renumbered after one is
 * removed, and that the result keeps the order of picking. The grid field is shared by the tap and
 * check helpers.
 */
package com.valratra.im.uikit.internal.picture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valratra.im.uikit.FakeFileProvider;
import com.valratra.im.uikit.R;
import com.valratra.im.uikit.internal.picture.config.PictureMimeType;
import com.valratra.im.uikit.internal.picture.entity.LocalMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PictureSelectorTest {

    /**
     * Each fake item's uri is this prefix followed by a numeric id.
     */
    private static final String IMAGES = "content://media/external/images/media/";
    private static final String VIDEOS = "content://media/external/video/media/";
    /**
     * Set once the picker is built; tap() and check() both read it.
     */
    private RecyclerView grid;

    @Test
    public void pickerKeepsToTheMaximumAndVideoLimitAndReturnsThePicksInOrder() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        // PictureSelector is created from a fragment, so it has to be attached first; commitNow
        // attaches it at once.
        host.getSupportFragmentManager().beginTransaction().add(fragment, "chat").commitNow();
        File any = new File(host.getCacheDir(), "any");
        // Position 0 is image 1 with no duration, position 1 is video 2 at 10 999 ms, position 2
        // is video 3 at 11 000 ms and position 3 is image 4.
        FakeFileProvider.add(Uri.parse(IMAGES + 1), any, "image/jpeg", 0);
        FakeFileProvider.add(Uri.parse(VIDEOS + 2), any, "video/mp4", 10_999);
        FakeFileProvider.add(Uri.parse(VIDEOS + 3), any, "video/mp4", 11_000);
        FakeFileProvider.add(Uri.parse(IMAGES + 4), any, "image/png", 0);
        Robolectric.setupContentProvider(FakeFileProvider.class, "media");

        // Allows images and videos, videos of at most 10 s, at most two picks and three cells per
        // row; forResult starts the picker through the host, which records the intent.
        PictureSelector.create(fragment).openGallery(PictureMimeType.ofAll()).videoDurationLimit(10)
                .maxSelectNum(2).imageSpanCount(3).isGif(true).forResult(1);
        Intent open = shadowOf(host).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(PictureSelectorActivity.class, open).setup().get();
        // Loading the media happens in posted work, so the looper is run for 100 ms before the
        // grid is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        grid = picker.findViewById(R.id.rc_picture_list);

        // 11 s is over the 10 s limit (10.999 s counts as 10); a third pick is over the maximum.
        tap(2);
        assertEquals(picker.getString(R.string.rc_picture_video_over_limit, 10), ShadowToast.getTextOfLatestToast());
        tap(0);
        tap(1);
        // Image 1 and video 2 are already picked, so a third pick at position 3 is refused with
        // the maximum toast.
        tap(3);
        assertEquals(picker.getString(R.string.rc_picture_max_select, 2), ShadowToast.getTextOfLatestToast());
        // Unpicking renumbers the later picks.
        tap(0);
        assertEquals("1", check(1));
        tap(3);
        assertEquals("2", check(3));

        picker.findViewById(R.id.rc_picture_send).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        List<LocalMedia> picked = PictureSelector.obtainMultipleResult(shadowOf(picker).getResultIntent());
        assertEquals(2, picked.size());
        // The result keeps the pick order: video 2 first, then image 4, with mime type and
        // duration taken from the provider.
        assertEquals(VIDEOS + 2, picked.get(0).getPath());
        assertEquals("video/mp4", picked.get(0).getMimeType());
        assertEquals(10_999, picked.get(0).getDuration());
        assertEquals(IMAGES + 4, picked.get(1).getPath());
        assertEquals("image/png", picked.get(1).getMimeType());
    }

    /**
     * Clicks the cell's item view, then runs the looper for 50 ms so the selection change and any
     * toast are done.
     */
    private void tap(int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns the text of the cell's check badge, which shows its pick number.
     */
    private String check(int position) {
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.rc_picture_check)).getText().toString();
    }
}
