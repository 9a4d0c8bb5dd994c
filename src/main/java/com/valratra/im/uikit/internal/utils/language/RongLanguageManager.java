package com.valratra.im.uikit.internal.utils.language;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import com.valratra.im.uikit.internal.core.context.ContextHolder;

import java.util.Locale;

/**
 * The kit's UI language and push language. A chosen UI language is stored and applied to the
 * default Locale, to the application's resources (which StringUtil reads) and, through AppCompat,
 * to the Activities. init() restores a stored fixed language; AUTO leaves the system's choice
 * alone. A language chosen before the kit has its context is applied by init().
 */
public class RongLanguageManager {

    private static final String SP_NAME = "rc_kit_language";
    private static final String KEY_LOCALE = "locale";
    private static final RongLanguageManager INSTANCE = new RongLanguageManager();

    private RCLocale mPendingLocale;
    private PushLanguage mPushLanguage;

    private RongLanguageManager() {
    }

    public static RongLanguageManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        if (mPendingLocale != null) {
            switchLocale(mPendingLocale);
            mPendingLocale = null;
            return;
        }
        RCLocale stored = RCLocale.valueOf(preferences().getString(KEY_LOCALE, RCLocale.LOCALE_AUTO.name()));
        if (stored != RCLocale.LOCALE_AUTO) {
            apply(stored);
        }
    }

    public void switchLocale(RCLocale locale) {
        if (ContextHolder.getContext() == null) {
            mPendingLocale = locale;
            return;
        }
        preferences().edit().putString(KEY_LOCALE, locale.name()).apply();
        apply(locale);
    }

    /**
     * The language the server writes push notifications in. The SDK stand-in has no push service
     * and no call to hand it to, so the choice is only kept here.
     */
    public void setPushLanguage(PushLanguage language) {
        mPushLanguage = language;
    }

    private void apply(RCLocale rcLocale) {
        Locale locale = rcLocale.toLocale();
        Locale.setDefault(locale);
        Resources resources = ContextHolder.getContext().getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        AppCompatDelegate.setApplicationLocales(rcLocale == RCLocale.LOCALE_AUTO
                ? LocaleListCompat.getEmptyLocaleList()
                : LocaleListCompat.create(locale));
    }

    private SharedPreferences preferences() {
        return ContextHolder.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
