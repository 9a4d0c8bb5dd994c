package com.valratra.im.uikit.internal.utils.language;

import android.content.res.Resources;

import androidx.core.os.ConfigurationCompat;

import java.util.Locale;

/** The kit's UI languages; AUTO follows the system. */
public enum RCLocale {
    LOCALE_US(Locale.US),
    LOCALE_CHINA(Locale.CHINA),
    LOCALE_AUTO(null);

    private final Locale locale;

    RCLocale(Locale locale) {
        this.locale = locale;
    }

    /** The Locale to apply: the fixed one, or the system's for AUTO. */
    public Locale toLocale() {
        return locale != null
                ? locale
                : ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
    }
}
