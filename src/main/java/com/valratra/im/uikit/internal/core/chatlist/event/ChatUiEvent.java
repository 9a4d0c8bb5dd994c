/*
 * Wraps one ChatEventState so the chat list page learns how a refresh or a load ended.
 */
package com.valratra.im.uikit.internal.core.chatlist.event;

import androidx.annotation.NonNull;

/**
 * UI event of the chat list page.
 */
public class ChatUiEvent {
    /**
     * Public and not final, so a receiver reads the outcome directly and it can be reassigned
     * after construction.
     */
    public ChatEventState state;

    public ChatUiEvent(@NonNull ChatEventState state) {
        this.state = state;
    }
}
