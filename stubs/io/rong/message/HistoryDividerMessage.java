/* Stand-in for the IM SDK's history divider content (local replacement, see README). */
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/** A local marker put in a conversation before the first new message; neither stored nor counted. */
@MessageTag(value = "RC:HistoryDivMsg", flag = 0)
public class HistoryDividerMessage extends MessageContent {

    public static HistoryDividerMessage obtain() {
        return new HistoryDividerMessage();
    }
}
