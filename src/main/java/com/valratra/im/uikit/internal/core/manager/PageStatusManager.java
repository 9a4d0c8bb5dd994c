/*
 * One shared flag behind a lazily created singleton. It is volatile, so a write on one thread is
 * seen by reads on another.
 */
package com.valratra.im.uikit.internal.core.manager;

/**
 * Remembers whether a chat page is in the foreground. The chat page sets it on resume and clears it
 * on pause; the notification manager reads it.
 */
public class PageStatusManager {

    /**
     * A plain flag, not a count: a single false clears it however many pages set it.
     */
    private volatile boolean isChatPageOpen;

    private PageStatusManager() {}

    public static PageStatusManager getInstance() {
        return SingletonHolder.sInstance;
    }

    public void setChatPageOpen(boolean isOpen) {
        isChatPageOpen = isOpen;
    }

    public boolean isChatPageOpen() {
        return isChatPageOpen;
    }

    private static class SingletonHolder {
        static final PageStatusManager sInstance = new PageStatusManager();
    }
}
