/*
 * Immutable value object for one stage of a message download: an event code, the message, a
 * progress percentage and an error code. The three shorter constructors all delegate to the
 * four-argument one. Progress defaults to 0 and the code to null when they are not supplied, so a
 * PROGRESS event built without a code has a null code, and an ERROR event built with only a code
 * reports progress 0.
 */
package com.valratra.im.uikit.internal.core.chat.event;

import androidx.annotation.IntDef;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.model.Message;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MessageDownloadEvent {

    private final int event;
    private final Message message;
    private final IRongCoreEnum.CoreErrorCode code;
    private final int progress;
    public static final int SUCCESS = 0;
    public static final int PROGRESS = 1;
    public static final int ERROR = 2;
    public static final int CANCEL = 3;
    public static final int PAUSE = 4;
    public static final int START = 5;
    @IntDef({SUCCESS, PROGRESS, ERROR, CANCEL, PAUSE, START})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Event {
    }

    public MessageDownloadEvent(@Event int event, @NonNull Message message) {
        this(event, message, 0, null);
    }

    public MessageDownloadEvent(@Event int event, @NonNull Message message, @IntRange(from = 0, to = 100) int progress) {
        this(event, message, progress, null);
    }

    public MessageDownloadEvent(@Event int event, @NonNull Message message, IRongCoreEnum.CoreErrorCode code) {
        this(event, message, 0, code);
    }

    /**
     * Progress is meant to be 0 to 100 per the IntRange hint, but it is stored as given.
     */
    public MessageDownloadEvent(@Event int event, @NonNull Message message, @IntRange(from = 0, to = 100) int progress, IRongCoreEnum.CoreErrorCode code) {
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
