/*
 * Mutable UI event holding a MessageEventState and at most one payload, chosen by the constructor
 * used: a position, an isEmpty flag, a text or a pair of values. Fields that the chosen
 * constructor does not set keep the Java defaults of 0, false or null.
 */
package com.valratra.im.uikit.internal.core.chat.event;

import android.util.Pair;

import androidx.annotation.NonNull;

/**
 * UI事件
 */
public class MessageUiEvent {
    public MessageEventState state;
    public int position;
    public String content;
    /**
     * Pair payload with untyped members; readers must know which types the event's state puts in
     * it.
     */
    public Pair<Object, Object> value;
    public boolean isEmpty;

    public MessageUiEvent(@NonNull MessageEventState state) {
        this.state = state;
    }

    public MessageUiEvent(@NonNull MessageEventState state, int position) {
        this.state = state;
        this.position = position;
    }

    public MessageUiEvent(@NonNull MessageEventState state, boolean isEmpty) {
        this.state = state;
        this.isEmpty = isEmpty;
    }


    public MessageUiEvent(@NonNull MessageEventState state, @NonNull String content) {
        this.state = state;
        this.content = content;
    }

    public MessageUiEvent(@NonNull MessageEventState state, @NonNull Pair<Object, Object> value) {
        this.state = state;
        this.value = value;
    }
}
