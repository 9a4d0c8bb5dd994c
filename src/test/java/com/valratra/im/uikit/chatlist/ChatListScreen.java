/*
 * Static helpers shared by the chat list tests. result turns a callback call into a return value
 * by idling the kit host until the callback has run, and insertSent and conversation both go
 * through it. The view helpers tap, drag and read the example's list. screen runs pending work and
 * forces a layout before reading texts, and titles, row, shown and texts all build on it, so a row
 * is found by its title among the children laid out at that moment.
 */
package com.valratra.im.uikit.chatlist;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valratra.im.example.ExampleMain;
import com.valratra.im.uikit.KitTestHost;
import com.valratra.im.uikit.R;
import com.valratra.im.uikit.chatlist.action.MoreMultiChatAction;

import io.rong.imlib.ChannelClient;
import io.rong.imlib.IRongCoreCallback.ResultCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** Drives the example's chat list as a user does, and asks the SDK stand-in. */
public final class ChatListScreen {

    /**
     * Statically imported by the tests as a short name for the private conversation type.
     */
    public static final Conversation.ConversationType PRIVATE = Conversation.ConversationType.PRIVATE;

    private ChatListScreen() {
    }

    /** What the stand-in hands to the callback. */
    public static <T> T result(Consumer<ResultCallback<T>> call) {
        // A list rather than a plain local, so the anonymous callback can store into it.
        List<T> result = new ArrayList<>();
        call.accept(new ResultCallback<T>() {
            @Override
            public void onSuccess(T t) {
                result.add(t);
            }

            @Override
            public void onError(IRongCoreEnum.CoreErrorCode errorCode) {
            }
        });
        // The callback is posted, so the value exists only after the host idles. If onError ran or
        // nothing was delivered, get(0) throws IndexOutOfBoundsException. A null success, as for a
        // conversation not listed, is stored and returned as null.
        KitTestHost.idle();
        return result.get(0);
    }

    /** Stores a message I sent at sentTime, which lists its conversation. */
    public static void insertSent(Conversation.ConversationType type, String targetId, String text, long sentTime) {
        ChatListScreen.<Message>result(cb -> ChannelClient.getInstance().insertOutgoingMessage(
                type, targetId, "", Message.SentStatus.SENT, TextMessage.obtain(text), sentTime, cb));
    }

    /** The listed conversation, null when it is off the list. */
    public static Conversation conversation(String targetId) {
        return result(cb -> ChannelClient.getInstance().getConversation(PRIVATE, targetId, "", cb));
    }

    /** A finger drags dy pixels down (dy < 0: up) over the list and lets go. */
    public static void pull(Activity activity, float dy) {
        long time = SystemClock.uptimeMillis();
        // For dy = 300 the finger goes down at y 500, moves to 540, 650 and 800, and lifts at 800.
        // The first move is always 40 px in dy's direction, whatever the size of dy.
        float[] steps = {0, Math.signum(dy) * 40, dy / 2, dy, dy};
        for (int i = 0; i < steps.length; i++) {
            // Event 0 is the down, events 1 to 3 are the moves and event 4 is the up, each 16 ms
            // after the one before.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < 4 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            MotionEvent event = MotionEvent.obtain(time, time + i * 16L, action, 100, 500 + steps[i], 0);
            activity.findViewById(R.id.rc_refresh).dispatchTouchEvent(event);
            // Each event comes from MotionEvent's pool, so it is recycled right after it is
            // dispatched.
            event.recycle();
        }
        // One second of main looper time lets the work posted by the release run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Taps the multi-select header's icon of the action. */
    public static void tapAction(Activity activity, Class<?> action) {
        // The header's icons are found by using the action class's simple name as the tag.
        activity.findViewById(R.id.rc_header_select_component).findViewWithTag(action.getSimpleName()).performClick();
    }

    /** Taps the multi-select header's "more" icon, then the popup entry titled title. */
    public static void chooseMore(Activity activity, String title) {
        tapAction(activity, MoreMultiChatAction.class);
        // The popup the app showed last, opened by the tap above. Every child of its content view
        // is cast to TextView.
        ViewGroup entries = (ViewGroup) Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        for (int i = 0; i < entries.getChildCount(); i++) {
            // Every entry whose text equals title is clicked. If nothing matches, nothing is
            // clicked and no error is raised.
            if (title.contentEquals(((TextView) entries.getChildAt(i)).getText())) {
                entries.getChildAt(i).performClick();
            }
        }
    }

    /** The texts on screen, once the posted work and a layout have run. */
    public static List<String> screen(Activity activity) {
        KitTestHost.idle();
        View root = activity.getWindow().getDecorView();
        // Measures exactly at the window's current size and lays out in place, so rows for newly
        // posted data exist before their texts are read.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
        return ExampleMain.visibleTexts(root);
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.rc_chat_list_title)).getText().toString();
    }

    /** The titles of the rows on screen that start with prefix, top to bottom. */
    public static List<String> titles(Activity activity, String prefix) {
        screen(activity);
        // Only the children the list has laid out are counted, which is why the component tests
        // run on a tall screen.
        ViewGroup list = activity.findViewById(R.id.rc_chat_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(title(list.getChildAt(i)));
        }
        // An empty prefix keeps every title.
        titles.removeIf(title -> !title.startsWith(prefix));
        return titles;
    }

    public static View row(Activity activity, String title) {
        ViewGroup list = activity.findViewById(R.id.rc_chat_list);
        // Relies on titles keeping the list's child order. A title not on screen gives index -1,
        // for which getChildAt returns null.
        return list.getChildAt(titles(activity, "").indexOf(title));
    }

    public static boolean shown(Activity activity, String title, int id) {
        // isShown is false if the view or any of its ancestors is not visible.
        return row(activity, title).findViewById(id).isShown();
    }

    /** The row's texts but its time. */
    public static String texts(Activity activity, String title) {
        List<String> texts = ExampleMain.visibleTexts(row(activity, title));
        // The time is the second-to-last text, so [1, read-u, time, unread] becomes [1, read-u,
        // unread].
        texts.remove(texts.size() - 2);
        return texts.toString();
    }
}
