/*
 * Checks a received image message's row and its full view. The thumbnail must be decoded and
 * sized, and a tap opens ImagePreviewActivity, which must show an image. With the network marked
 * unavailable and no local copy, a tap starts nothing and shows the download-failed toast. Glide
 * is first set to decode on the calling thread, and png writes blank images of the given sizes to
 * the app's cache directory for the message's files.
 */
package com.valratra.im.uikit.chat.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.executor.GlideExecutor;
import com.google.common.util.concurrent.MoreExecutors;
import com.valratra.im.uikit.KitTestHost;
import com.valratra.im.uikit.R;
import com.valratra.im.uikit.internal.preview.ImagePreviewActivity;

import io.rong.imlib.IRongCoreListener.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.LocalServer;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.ImageMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.concurrent.ExecutorService;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageMessageItemProviderTest {

    @Test
    public void showsThumbnailAndOpensFullImage() throws Exception {
        // Runs before the chat opens, so the rows load their images through the inline executors.
        decodeImagesInline();
        Activity chat = KitTestHost.openChat(Conversation.ConversationType.PRIVATE, "image-peer").get();
        Uri original = Uri.fromFile(png("full.png", 500, 800));
        ImageMessage content = ImageMessage.obtain(original, true);
        content.setThumUri(Uri.fromFile(png("thumb.png", 50, 80)));
        // As received: the original is only on the server until downloaded.
        content.setLocalPath(null);
        content.setMediaUrl(original);
        LocalServer.receiveMessage(Conversation.ConversationType.PRIVATE, "image-peer", "image-peer", content);
        KitTestHost.idle();

        View row = ((RecyclerView) chat.findViewById(R.id.rc_message_list)).getChildAt(0);
        assertNotNull(((ImageView) row.findViewById(R.id.rc_image)).getDrawable());
        // A 50x80 thumbnail is under the 100 minimum: short side 100, long side 160.
        ViewGroup.LayoutParams size = row.findViewById(R.id.rl_content).getLayoutParams();
        // Both sides are scaled by 100 / 50 = 2, so 50×80 becomes 100×160.
        assertEquals(100, size.width);
        assertEquals(160, size.height);

        row.findViewById(R.id.rc_content).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so the later null check
        // sees only starts after this one.
        Intent preview = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview is built from the intent the row started, then idled so that its image load
        // completes.
        Activity full = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
        KitTestHost.idle();
        assertNotNull(((ImageView) full.findViewById(R.id.rc_image_preview)).getDrawable());

        // Offline with no local copy, there is nothing to show.
        RongCoreClient.setConnectionStatus(ConnectionStatus.NETWORK_UNAVAILABLE);
        KitTestHost.idle();
        row.findViewById(R.id.rc_content).performClick();
        assertNull(shadowOf(chat).getNextStartedActivity());
        assertEquals(chat.getString(R.string.rc_download_failed), ShadowToast.getTextOfLatestToast());
    }

    /** Glide decodes on threads of its own: run its work in the caller, so idling the main looper shows the result. */
    public static void decodeImagesInline() throws ReflectiveOperationException {
        // The constructor taking an ExecutorService is not public, hence the reflective lookup and
        // setAccessible.
        Constructor<GlideExecutor> constructor = GlideExecutor.class.getDeclaredConstructor(ExecutorService.class);
        constructor.setAccessible(true);
        // A direct executor service runs each task in the thread that submits it.
        GlideExecutor inline = constructor.newInstance(MoreExecutors.newDirectExecutorService());
        Glide.init(RuntimeEnvironment.getApplication(), new GlideBuilder()
                .setDiskCacheExecutor(inline).setSourceExecutor(inline).setAnimationExecutor(inline));
    }

    public static File png(String name, int width, int height) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The pixels are left as created; only the width and height matter to these tests.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}
