package com.valratra.im.uikit.internal.utils.language;

/** Language of the push notifications the server sends. */
public enum PushLanguage {
    EN_US,
    ZH_CN
}
