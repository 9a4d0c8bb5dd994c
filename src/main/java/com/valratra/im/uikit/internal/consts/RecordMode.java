package com.valratra.im.uikit.internal.consts;

public enum RecordMode {
    START,
    STOP,
    CANCEL
}
