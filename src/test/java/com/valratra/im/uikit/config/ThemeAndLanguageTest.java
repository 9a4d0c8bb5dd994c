/*
 * Sets theme and language in FeatureConfig and checks them in the example and chat screens.
 * Start-up uses the preset dark theme and Chinese. Later switches to light and English apply
 * without restarting. A re-run of RongLanguageManager.init keeps English even when the JVM default
 * locale changes. Following the system gives the system locale. The helpers read the kit context's
 * locale, the root background's luminance and the chat input hint.
 */
package com.valratra.im.uikit.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.valratra.im.example.ExampleActivity;
import com.valratra.im.uikit.KitTestHost;
import com.valratra.im.uikit.R;
import com.valratra.im.uikit.Views;
import com.valratra.im.uikit.chatlist.ChatListScreen;
import com.valratra.im.uikit.internal.core.context.ContextHolder;
import com.valratra.im.uikit.internal.utils.language.RongLanguageManager;

import io.rong.imlib.model.Conversation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ThemeAndLanguageTest {

    private static Locale kitLocale() {
        // The kit's language is read from the first locale of the resources of the context held by
        // ContextHolder.
        return ContextHolder.getContext().getResources().getConfiguration().getLocales().get(0);
    }

    private static double backgroundLuminance(Activity activity) {
        // Expects the root background to be a ColorDrawable; luminance runs from 0 for black to 1
        // for white.
        return ColorUtils.calculateLuminance(((ColorDrawable) Views.root(activity).getBackground()).getColor());
    }

    private static String inputHint() {
        // Opens a fresh chat with "peer" on every call, so each hint reflects the language in
        // force at that moment.
        Activity chat = KitTestHost.openChat(Conversation.ConversationType.PRIVATE, "peer").get();
        return ((TextView) chat.findViewById(R.id.et_input)).getHint().toString();
    }

    /**
     * The theme and language set before start-up are the example screen's: the kit's texts
     * are in that language, and dark screens carry light text. Later switches apply at once and
     * are kept for the next start-up; following the system gives its language.
     */
    @Test
    public void themeAndLanguage() {
        FeatureConfig config = ConfigCenter.getFeatureConfig();
        config.setThemeMode(FeatureConfig.ThemeMode.THEME_DARK_MODE);
        config.setLanguage(FeatureConfig.LanguageType.CHINESE);
        ExampleActivity example = KitTestHost.startExample().get();
        Configuration shown = example.getResources().getConfiguration();
        // Masking uiMode with UI_MODE_NIGHT_MASK keeps only the night bits, which must read as
        // night mode.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, shown.uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertEquals(Locale.CHINA, shown.getLocales().get(0));
        // A stored sent message gives the list a "peer" row whose title colour can be measured
        // after the next start.
        ChatListScreen.insertSent(ChatListScreen.PRIVATE, "peer", "hi", 1000);
        Activity list = KitTestHost.startExample().get();
        assertTrue(ChatListScreen.screen(list).contains("搜索"));
        // A dark background is taken as luminance below 0.2 and light text as above 0.6.
        assertTrue(backgroundLuminance(list) < 0.2);
        TextView title = ChatListScreen.row(list, "peer").findViewById(R.id.rc_chat_list_title);
        assertTrue(ColorUtils.calculateLuminance(title.getCurrentTextColor()) > 0.6);
        assertEquals("输入消息", inputHint());

        config.setThemeMode(FeatureConfig.ThemeMode.THEME_LIGHT_MODE);
        config.setLanguage(FeatureConfig.LanguageType.ENGLISH);
        // The kit context switches to English at once, before any screen is restarted.
        assertEquals(Locale.US, kitLocale());
        list = KitTestHost.startExample().get();
        assertTrue(ChatListScreen.screen(list).contains("Search"));
        assertTrue(backgroundLuminance(list) > 0.6);
        assertEquals("Type a message", inputHint());
        // The JVM default changes to German and the language manager re-initialises. The kit stays
        // on US English and the default is set back to US, so the stored choice wins over the JVM
        // default.
        Locale.setDefault(Locale.GERMANY);
        RongLanguageManager.getInstance().init();
        assertEquals(Locale.US, kitLocale());
        assertEquals(Locale.US, Locale.getDefault());

        config.setLanguage(FeatureConfig.LanguageType.FOLLOW_SYSTEM);
        // With FOLLOW_SYSTEM the kit locale matches the system resources' first locale.
        assertEquals(Resources.getSystem().getConfiguration().getLocales().get(0), kitLocale());
    }
}
