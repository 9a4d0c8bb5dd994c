/*
 * Holds feature switches and shared services: cache size limits, a permission interceptor,
 * unacceptable-content listeners, the image engine, mention-everyone and read-receipt flags, and
 * theme and language choices. Most setters only store a value, but setThemeMode and setLanguage
 * apply their choice at once through AppCompatDelegate and RongLanguageManager. The constructor
 * installs a GlideImageEngine and setKitImageEngine ignores null, so getKitImageEngine never
 * returns null.
 */
package com.valratra.im.uikit.config;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;

import com.valratra.im.uikit.config.engine.GlideImageEngine;
import com.valratra.im.uikit.config.engine.IKitImageEngine;
import com.valratra.im.uikit.interfaces.PageUnacceptableListener;
import com.valratra.im.uikit.interfaces.PermissionInterceptor;
import com.valratra.im.uikit.interfaces.UnacceptableListener;
import com.valratra.im.uikit.internal.utils.language.PushLanguage;
import com.valratra.im.uikit.internal.utils.language.RCLocale;
import com.valratra.im.uikit.internal.utils.language.RongLanguageManager;

public class FeatureConfig {

    /**
     * The defaults are 500 users, 200 groups and 500 group members; the setters store any int with
     * no lower-bound check.
     */
    private int userCacheMaxCount = 500;
    private int groupCacheMaxCount = 200;
    private int groupMemberCacheMaxCount = 500;
    private PermissionInterceptor mPermissionInterceptor;
    private UnacceptableListener mUnacceptableListener;
    private PageUnacceptableListener mPageUnacceptableListener;
    private IKitImageEngine mKitImageEngine;
    private boolean isTurnOnMentionEveryone = false;
    private boolean isReadReceiptEnabled = true;
    /**
     * These defaults are only stored values: night mode and locale are left untouched until
     * setThemeMode or setLanguage is actually called.
     */
    private ThemeMode mThemeMode = ThemeMode.THEME_FOLLOW_SYSTEM;
    private LanguageType mLanguageType = LanguageType.FOLLOW_SYSTEM;

    FeatureConfig() {
        mKitImageEngine = new GlideImageEngine();
    }

    public int getUserCacheMaxCount() {
        return userCacheMaxCount;
    }

    public void setUserCacheMaxCount(int userCacheMaxCount) {
        this.userCacheMaxCount = userCacheMaxCount;
    }

    public int getGroupMemberCacheMaxCount() {
        return groupMemberCacheMaxCount;
    }

    public void setGroupMemberCacheMaxCount(int groupMemberCacheMaxCount) {
        this.groupMemberCacheMaxCount = groupMemberCacheMaxCount;
    }

    public int getGroupCacheMaxCount() {
        return groupCacheMaxCount;
    }

    public void setGroupCacheMaxCount(int groupCacheMaxCount) {
        this.groupCacheMaxCount = groupCacheMaxCount;
    }

    public void setPermissionInterceptor(PermissionInterceptor permissionInterceptor) {
        this.mPermissionInterceptor = permissionInterceptor;
    }

    public PermissionInterceptor getPermissionInterceptor() {
        return mPermissionInterceptor;
    }

    public UnacceptableListener getUnacceptableListener() {
        return mUnacceptableListener;
    }

    public void setUnacceptableListener(UnacceptableListener unacceptableListener) {
        this.mUnacceptableListener = unacceptableListener;
    }

    public PageUnacceptableListener getPageUnacceptableListener() {
        return mPageUnacceptableListener;
    }

    public void setPageUnacceptableListener(PageUnacceptableListener pageUnacceptableListener) {
        this.mPageUnacceptableListener = pageUnacceptableListener;
    }

    public IKitImageEngine getKitImageEngine() {
        return mKitImageEngine;
    }

    public void setKitImageEngine(IKitImageEngine kitImageEngine) {
        // A null argument is ignored, so the previous engine stays in place.
        if (kitImageEngine != null){
            this.mKitImageEngine = kitImageEngine;
        }
    }

    public boolean isTurnOnMentionEveryone() {
        return isTurnOnMentionEveryone;
    }

    public void setTurnOnMentionEveryone(boolean turnOnMentionEveryone) {
        isTurnOnMentionEveryone = turnOnMentionEveryone;
    }

    public enum ThemeMode {
        THEME_FOLLOW_SYSTEM,
        THEME_LIGHT_MODE,
        THEME_DARK_MODE,
    }

    public enum LanguageType {
        CHINESE,
        ENGLISH,
        FOLLOW_SYSTEM,
    }

    public boolean isReadReceiptEnabled() {
        return isReadReceiptEnabled;
    }

    public void setReadReceiptEnabled(boolean isReadReceiptEnabled) {
        this.isReadReceiptEnabled = isReadReceiptEnabled;
    }

    /**
     * The value is stored and then applied straight away: light maps to MODE_NIGHT_NO, dark to
     * MODE_NIGHT_YES, and any other value, meaning follow-system, to MODE_NIGHT_FOLLOW_SYSTEM.
     * setDefaultNightMode changes the app-wide default used by AppCompat components, not just this
     * kit's screens.
     */
    public void setThemeMode(@NonNull ThemeMode themeMode) {
        mThemeMode = themeMode;
        switch (mThemeMode) {
            case THEME_LIGHT_MODE:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case THEME_DARK_MODE:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            default:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
        }
    }

    /**
     * English and Chinese switch both the UI locale and the push language. FOLLOW_SYSTEM only
     * switches the locale to auto and leaves the push language as it was last set; for example,
     * choosing ENGLISH and then FOLLOW_SYSTEM leaves push at EN_US.
     */
    public void setLanguage(@NonNull LanguageType language) {
        mLanguageType = language;
        switch (mLanguageType) {
            case ENGLISH:
                RongLanguageManager.getInstance().switchLocale(RCLocale.LOCALE_US);
                RongLanguageManager.getInstance().setPushLanguage(PushLanguage.EN_US);
                break;
            case CHINESE:
                RongLanguageManager.getInstance().switchLocale(RCLocale.LOCALE_CHINA);
                RongLanguageManager.getInstance().setPushLanguage(PushLanguage.ZH_CN);
                break;
            default:
                RongLanguageManager.getInstance().switchLocale(RCLocale.LOCALE_AUTO);
                break;
        }
    }

    /**
     * Returns the last stored value, or THEME_FOLLOW_SYSTEM if setThemeMode was never called; the
     * same holds for getLanguageType with FOLLOW_SYSTEM.
     */
    public ThemeMode getThemeMode() {
        return mThemeMode;
    }

    public LanguageType getLanguageType() {
        return mLanguageType;
    }


}
