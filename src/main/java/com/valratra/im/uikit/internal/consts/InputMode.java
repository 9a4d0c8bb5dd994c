package com.valratra.im.uikit.internal.consts;

public enum InputMode {
    TEXT,
    VOICE,
    EMOJI,
    ADD,
    MENTION,
    MENTION_REMOVE
}
