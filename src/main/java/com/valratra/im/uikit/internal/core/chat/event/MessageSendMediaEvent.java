/*
 * Immutable record of one stage of a media message send, covering attach, upload progress,
 * success, error and cancel. It carries the message, a percentage and an error code. Shorter
 * constructors fill progress with 0 and the code with null through the four-argument constructor.
 */
package com.valratra.im.uikit.internal.core.chat.event;

import androidx.annotation.IntDef;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.model.Message;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MessageSendMediaEvent {

    private final int event;
    private final Message message;
    private final IRongCoreEnum.CoreErrorCode code;
    private final int progress;

    public static final int ATTACH = 0;
    public static final int SUCCESS = 1;
    public static final int PROGRESS = 2;
    public static final int ERROR = 3;
    public static final int CANCEL = 4;
    /**
     * Codes differ from MessageSendEvent after ATTACH: SUCCESS is 1 in both classes, but ERROR is
     * 3 here and 2 there, and PROGRESS is 2 here.
     */
    @IntDef({ATTACH, SUCCESS, PROGRESS, ERROR, CANCEL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Event {
    }

    public MessageSendMediaEvent(@Event int event, @NonNull Message message) {
        this(event, message, 0, null);
    }

    public MessageSendMediaEvent(@Event int event, @NonNull Message message, @IntRange(from = 0, to = 100) int progress) {
        this(event, message, progress, null);
    }

    public MessageSendMediaEvent(@Event int event, @NonNull Message message, IRongCoreEnum.CoreErrorCode code) {
        this(event, message, 0, code);
    }

    /**
     * Progress is expected in 0 to 100, but the constructor stores whatever it receives.
     */
    public MessageSendMediaEvent(@Event int event, @NonNull Message message, @IntRange(from = 0, to = 100) int progress, IRongCoreEnum.CoreErrorCode code) {
        this.event = event;
        this.message = message;
        this.progress = progress;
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

    public int getProgress() {
        return progress;
    }
}
