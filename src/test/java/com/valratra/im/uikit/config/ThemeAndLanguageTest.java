package com.valratra.im.uikit.config;

import static org.junit.Assert.assertEquals;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.valratra.im.example.ExampleActivity;
import com.valratra.im.uikit.KitTestHost;
import com.valratra.im.uikit.internal.core.context.ContextHolder;
import com.valratra.im.uikit.internal.utils.language.RongLanguageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ThemeAndLanguageTest {

    private static Locale kitLocale() {
        return ContextHolder.getContext().getResources().getConfiguration().getLocales().get(0);
    }

    /**
     * K6: the theme and language set before start-up are the example screen's. Later switches
     * apply at once and are kept for the next start-up; following the system gives its language.
     */
    @Test
    public void themeAndLanguage() {
        FeatureConfig config = ConfigCenter.getFeatureConfig();
        config.setThemeMode(FeatureConfig.ThemeMode.THEME_DARK_MODE);
        config.setLanguage(FeatureConfig.LanguageType.CHINESE);
        ExampleActivity example = KitTestHost.startExample().get();
        Configuration shown = example.getResources().getConfiguration();
        assertEquals(Configuration.UI_MODE_NIGHT_YES, shown.uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertEquals(Locale.CHINA, shown.getLocales().get(0));

        config.setLanguage(FeatureConfig.LanguageType.ENGLISH);
        assertEquals(Locale.US, kitLocale());
        Locale.setDefault(Locale.GERMANY);
        RongLanguageManager.getInstance().init();
        assertEquals(Locale.US, kitLocale());
        assertEquals(Locale.US, Locale.getDefault());

        config.setLanguage(FeatureConfig.LanguageType.FOLLOW_SYSTEM);
        assertEquals(Resources.getSystem().getConfiguration().getLocales().get(0), kitLocale());
    }
}
