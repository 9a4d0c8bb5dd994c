/*
 * Outcomes of a chat list refresh or load, carried by ChatUiEvent.
 */
package com.valratra.im.uikit.internal.core.chatlist.event;

public enum ChatEventState {
    REFRESH_FINISH,
    LOAD_FINISH,
    /** Loading finished and there is nothing more to load. */
    LOAD_FINISH_AND_EMPTY
}
