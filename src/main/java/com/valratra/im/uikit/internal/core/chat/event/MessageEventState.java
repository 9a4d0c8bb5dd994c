package com.valratra.im.uikit.internal.core.chat.event;

/**
 * What a {@link MessageUiEvent} asks the message page to do.
 */
public enum MessageEventState {
    /** Paging back (pull down) finished. */
    REFRESH_FINISH,
    /** Paging forward (pull up) finished. */
    LOAD_FINISH,
    SCROLL_TO_BOTTOM,
    /** Jump to MessageUiEvent.position. */
    SCROLL_POSITION,
    SMOOTH_SCROLL_POSITION,
    /** Show the bottom bar of multi-select mode. */
    BOTTOM_SHEET,
    /** Put MessageUiEvent.content back into the input box. */
    REEDIT_MESSAGE
}
