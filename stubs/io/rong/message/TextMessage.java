/* Stand-in for the IM SDK's text content (local replacement, see README). */
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:TxtMsg", flag = 3)
public class TextMessage extends MessageContent {

    /**
     * This field is final here, while the SDK's TextMessage also has setContent.
     */
    private final String content;

    private TextMessage(String content) {
        this.content = content;
    }

    public static TextMessage obtain(String text) {
        return new TextMessage(text);
    }

    /** The text. */
    public String getContent() {
        return content;
    }
}
