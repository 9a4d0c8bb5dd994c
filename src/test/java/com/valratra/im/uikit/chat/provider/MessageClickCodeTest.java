/*
 * Binds real message item providers to hand-built rows, taps their parts and records every click a
 * provider forwards to the list listener as "code position messageId". The row helper gives each
 * message the uid "uid-" plus its id, and those uids are what the reply rows quote. The bind
 * helper builds a fresh holder for one position of the shared list, so a provider can look at the
 * other rows. The record is checked in order, then cleared between the text bubble case and the
 * recall and reply cases.
 */
package com.valratra.im.uikit.chat.provider;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.valratra.im.uikit.KitTestHost;
import com.valratra.im.uikit.R;
import com.valratra.im.uikit.base.BaseViewHolder;
import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.interfaces.IViewProviderListener;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.ReferenceMessage;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Which click code, position and row a tap on a bubble's parts sends to the message list. */
@RunWith(RobolectricTestRunner.class)
public class MessageClickCodeTest {

    /** The clicks received, as "code position messageId". */
    private final List<String> clicks = new ArrayList<>();

    /**
     * Both callbacks write to the same record, so a long press shows up as its own entry after the
     * tap. Returning true from the long click consumes it.
     */
    private final IViewProviderListener<UiMessage> listener = new IViewProviderListener<UiMessage>() {
        @Override
        public void onViewClick(int viewType, View view, int position, UiMessage data) {
            clicks.add(viewType + " " + position + " " + data.getMessageId());
        }

        @Override
        public boolean onViewLongClick(int viewType, View view, int position, UiMessage data) {
            clicks.add(viewType + " " + position + " " + data.getMessageId());
            return true;
        }
    };

    /**
     * Every row is in a private conversation with one peer. The sender is "me" for sent rows and
     * the peer otherwise, so the direction alone decides whose a recall is.
     */
    private static UiMessage row(int id, Message.MessageDirection direction, MessageContent content) {
        Message message = Message.obtain("codes-peer", Conversation.ConversationType.PRIVATE, content);
        message.setMessageId(id);
        message.setUId("uid-" + id);
        message.setMessageDirection(direction);
        message.setSentStatus(Message.SentStatus.SENT);
        message.setSenderUserId(direction == Message.MessageDirection.SEND ? "me" : "codes-peer");
        return new UiMessage(message);
    }

    /**
     * A new holder is made on each call, so binding again after a model change such as setEdit
     * starts from the layout's defaults. The whole list goes in because a reply looks up its
     * quoted row there.
     */
    private BaseViewHolder bind(Activity activity, BaseMessageItemProvider<?> provider, List<UiMessage> list, int position) {
        BaseViewHolder holder = provider.onCreateViewHolder(new FrameLayout(activity), 0);
        provider.bindViewHolder(holder, list.get(position), position, list, listener);
        return holder;
    }

    @Test
    public void eachPartSendsItsCode() {
        Activity activity = KitTestHost.startExample().get();
        UiMessage text = row(1, Message.MessageDirection.RECEIVE, TextMessage.obtain("hi"));
        UiMessage other = row(2, Message.MessageDirection.RECEIVE, TextMessage.obtain("not quoted"));
        UiMessage ownRecall = row(3, Message.MessageDirection.SEND, new RecallNotificationMessage("me", 0, "RC:TxtMsg", "typo"));
        UiMessage theirRecall = row(4, Message.MessageDirection.RECEIVE, new RecallNotificationMessage("codes-peer", 0, "RC:TxtMsg", "x"));
        UiMessage ownImageRecall = row(5, Message.MessageDirection.SEND, new RecallNotificationMessage("me", 0, "RC:ImgMsg", null));
        UiMessage reply = row(6, Message.MessageDirection.RECEIVE, ReferenceMessage.obtainMessage("me", TextMessage.obtain("hi"), "uid-1"));
        UiMessage lostReply = row(7, Message.MessageDirection.RECEIVE, ReferenceMessage.obtainMessage("me", TextMessage.obtain("old"), "uid-gone"));
        List<UiMessage> list = Arrays.asList(text, other, ownRecall, theirRecall, ownImageRecall, reply, lostReply);

        BaseViewHolder bubble = bind(activity, new TextMessageItemProvider(), list, 0);
        bubble.getView(R.id.rc_content).performClick();
        bubble.getView(R.id.rc_content).performLongClick();
        bubble.getView(R.id.rc_warning).performClick();
        // The edit part stays hidden until the row is marked edited, which is why the row is bound
        // a second time below before its edit part is tapped.
        assertEquals(View.GONE, bubble.getView(R.id.rc_v_edit).getVisibility());
        text.setEdit(true);
        bind(activity, new TextMessageItemProvider(), list, 0).getView(R.id.rc_v_edit).performClick();
        // Content tap gives -1, long press -2, warning -6 and edit -5, each reported with position
        // 0 and message id 1.
        assertEquals(Arrays.asList("-1 0 1", "-2 0 1", "-6 0 1", "-5 0 1"), clicks);
        clicks.clear();

        RecallNotificationMessageItemProvider recalls = new RecallNotificationMessageItemProvider();
        // Only the sent recall at position 2 offers re-edit, and tapping it reports -8 with
        // position 2 and id 3.
        View reEdit = bind(activity, recalls, list, 2).getView(R.id.rc_recall_reedit);
        assertEquals(View.VISIBLE, reEdit.getVisibility());
        reEdit.performClick();
        // The peer's recall hides re-edit. So does the sent recall that differs from row 3 only in
        // its type string and its null text.
        assertEquals(View.GONE, bind(activity, recalls, list, 3).getView(R.id.rc_recall_reedit).getVisibility());
        assertEquals(View.GONE, bind(activity, recalls, list, 4).getView(R.id.rc_recall_reedit).getVisibility());

        ReferenceMessageItemProvider replies = new ReferenceMessageItemProvider();
        // The reply at position 5 quotes "uid-1", so its tap reports the quoted row rather than
        // itself: -9, position 0, id 1.
        bind(activity, replies, list, 5).getView(R.id.rc_reference_quote).performClick();
        // This reply quotes "uid-gone", which no row in the list has, so its tap adds nothing to
        // the record.
        bind(activity, replies, list, 6).getView(R.id.rc_reference_quote).performClick();
        assertEquals(Arrays.asList("-8 2 3", "-9 0 1"), clicks);
    }
}
