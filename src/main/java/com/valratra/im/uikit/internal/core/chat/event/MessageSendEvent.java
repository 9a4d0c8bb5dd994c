/*
 * Immutable record of one stage of a plain message send: ATTACH, SUCCESS or ERROR, with the
 * message and an error code that the two-argument constructor leaves null.
 */
package com.valratra.im.uikit.internal.core.chat.event;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.model.Message;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MessageSendEvent {

    private final int event;
    private final Message message;
    private final IRongCoreEnum.CoreErrorCode code;

    public static final int ATTACH = 0;
    public static final int SUCCESS = 1;
    public static final int ERROR = 2;
    /**
     * The codes are only meaningful within this class: SUCCESS is 1 here but 0 in
     * MessageDownloadEvent, so listeners must know which event type they received.
     */
    @IntDef({ATTACH, SUCCESS, ERROR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Event {
    }

    public MessageSendEvent(@Event int event, @NonNull Message message) {
        this(event, message, null);
    }
    public MessageSendEvent(@Event int event, @NonNull Message message, IRongCoreEnum.CoreErrorCode code) {
        this.event = event;
        this.message = message;
        this.code = code;
    }

    @Event
    public int getEvent() {
        return event;
    }

    public Message getMessage() {
        return message;
    }

    public IRongCoreEnum.CoreErrorCode getCode() {
        return code;
    }
}
