/*
 * Renders text messages with tappable links, and holds the colour rule that other bubbles reuse.
 * Binding colours text and links alike and replaces Linkify's URLSpans with ClickableSpans that
 * route through onLinkClick. It also installs a shared touch listener that fires a span only when
 * a tap lands on it. onLinkClick lets the configured ChatBehaviorListener claim the link before
 * falling back to an ACTION_VIEW intent. getContentColor is static, so the reference and voice
 * providers call it without an instance.
 */
package com.valratra.im.uikit.chat.provider;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.base.BaseViewHolder;
import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.config.ChatConfig;
import com.valratra.im.uikit.config.ConfigCenter;
import com.valratra.im.uikit.interfaces.ChatBehaviorListener;
import com.valratra.im.uikit.interfaces.IViewProviderListener;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.List;

/**
 * Text bubble. Web addresses, e-mail addresses and phone numbers in it are links: a tap goes to
 * ChatBehaviorListener.onMessageLinkClick, and opens the link when that does not intercept it. A
 * tap or long press elsewhere on the text reaches the bubble as usual.
 */
public class TextMessageItemProvider extends BaseMessageItemProvider<TextMessage> {

    /**
     * Hands a touch on a link to that link and lets every other touch through to the bubble, so
     * the text stays non-clickable and the bubble keeps its click and long-click.
     */
    private static final View.OnTouchListener LINK_TOUCH_LISTENER = (v, event) -> {
        int action = event.getAction();
        TextView textView = (TextView) v;
        Layout layout = textView.getLayout();
        // Only down and up are examined; any other action returns false and passes on. Without a
        // laid-out Spanned text there are no spans to hit.
        if ((action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP)
                || layout == null || !(textView.getText() instanceof Spanned)) {
            return false;
        }
        // Converts the touch from view to layout coordinates by subtracting the total padding and
        // adding the scroll. Example: a tap at x=40 with 12px total left padding and no scroll
        // lands at x=28 in the layout.
        int x = (int) event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
        int y = (int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY();
        // The vertical position selects the line, and the horizontal one selects the nearest
        // character offset on it.
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        ClickableSpan[] links = ((Spanned) textView.getText()).getSpans(offset, offset, ClickableSpan.class);
        // No span at that offset: returning false lets the bubble receive the tap and the long
        // press.
        if (links.length == 0) {
            return false;
        }
        // The down is consumed so the matching up also comes here, and the link fires only on the
        // up.
        if (action == MotionEvent.ACTION_UP) {
            // Where spans overlap, only the first one returned is clicked.
            links[0].onClick(textView);
        }
        return true;
    };

    @Override
    protected BaseViewHolder onCreateMessageContentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_text_message, parent, false);
        return new BaseViewHolder(parent.getContext(), view);
    }

    @Override
    protected void bindMessageContentViewHolder(BaseViewHolder holder, BaseViewHolder parentHolder, TextMessage textMessage, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        TextView textView = holder.getView(R.id.rc_text);
        int color = getContentColor(holder.getContext(), mChatConfig, uiMessage.getMessage().getMessageDirection() == Message.MessageDirection.SEND);
        textView.setTextColor(color);
        // Links take the text colour, so they stand out only by the underline ClickableSpan draws.
        textView.setLinkTextColor(color);
        textView.setText(linkify(textMessage.getContent(), uiMessage.getMessage()));
        // Set on every bind. The listener is one shared instance with no state, so no row needs
        // its own.
        textView.setOnTouchListener(LINK_TOUCH_LISTENER);
    }

    @Override
    protected boolean onItemClick(BaseViewHolder holder, TextMessage textMessage, UiMessage uiMessage, int position, List<UiMessage> list, IViewProviderListener<UiMessage> listener) {
        return false;
    }

    @Override
    protected boolean isMessageViewType(MessageContent messageContent) {
        // Messages flagged by isDestruct are not claimed by this provider.
        return messageContent instanceof TextMessage && !messageContent.isDestruct();
    }

    @Override
    public Spannable getSummarySpannable(Context context, TextMessage textMessage) {
        // The summary is the raw text without link spans; null becomes empty.
        return new SpannableString(textMessage.getContent() == null ? "" : textMessage.getContent());
    }

    /**
     * The text with its links turned into spans that report to {@link #onLinkClick}.
     */
    static Spannable linkify(String text, Message message) {
        // Null text becomes empty, so Linkify and the span loop find nothing.
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        // Linkify marks matches with URLSpans whose URL carries the scheme it chose, such as
        // mailto: for e-mail or tel: for phone numbers.
        Linkify.addLinks(spannable, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        for (URLSpan urlSpan : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            final String link = urlSpan.getURL();
            int start = spannable.getSpanStart(urlSpan);
            int end = spannable.getSpanEnd(urlSpan);
            // Each URLSpan is swapped for a ClickableSpan over the same range. A tap then goes
            // through onLinkClick instead of URLSpan's own opening of the link.
            spannable.removeSpan(urlSpan);
            // The captured link and message let the click report exactly what was tapped in which
            // message.
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    onLinkClick(widget.getContext(), link, message);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * The behavior listener sees the link first; if it does not intercept, the link is opened.
     */
    static void onLinkClick(Context context, String link, Message message) {
        ChatBehaviorListener behaviorListener = ConfigCenter.getChatConfig().getChatBehaviorListener();
        // A listener that returns true consumes the click, and nothing is opened.
        if (behaviorListener != null && behaviorListener.onMessageLinkClick(context, link, message)) {
            return;
        }
        try {
            // ACTION_VIEW on the parsed link lets the system choose the app from its scheme, such
            // as a browser, mail app or dialer.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            // Nothing on the device opens this kind of link.
        }
    }

    /**
     * The configured content colour of the side, or the theme's: light text on one's own (dark)
     * bubble, dark text on a received one. An unset colour is 0.
     */
    @ColorInt
    static int getContentColor(Context context, ChatConfig chatConfig, boolean isSender) {
        int configured = isSender ? chatConfig.getRightMessageContentColor() : chatConfig.getLeftMessageContentColor();
        // Example: with the right content colour left at 0, a sender gets color_text_9 from the
        // theme. Any non-zero configured value is used as given.
        if (configured != 0) {
            return configured;
        }
        return ContextCompat.getColor(context, isSender ? R.color.color_text_9 : R.color.color_text_1);
    }
}
