/*
 * Adds listener fan-out to BaseHandler. Each distinct listener is held once and, while the handler
 * is alive, receives every result in registration order. stop() marks the handler dead and drops
 * all listeners.
 */
package com.valratra.im.uikit.internal.core.chat.handler;

import com.valratra.im.uikit.interfaces.OnDataChangeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 数据显示处理器
 *
 * @param <T> 模块数据类型
 */
public abstract class DataHandler<T> extends BaseHandler {
    /**
     * Copy-on-write lets notifyDataChange iterate while listeners are added or cleared, including
     * from inside a callback.
     */
    private final List<OnDataChangeListener<T>> onDataChangeListeners = new CopyOnWriteArrayList<>();

    @Override
    public void stop() {
        super.stop();
        onDataChangeListeners.clear();
    }

    public final void addDataChangeListener(OnDataChangeListener<T> onDataChangeListener) {
        // Duplicates are detected with equals, so adding the same listener twice still delivers
        // each result once.
        if (!onDataChangeListeners.contains(onDataChangeListener)) {
            onDataChangeListeners.add(onDataChangeListener);
        }
    }

    protected void notifyDataChange(T result) {
        if (!isAlive()) {
            return;
        }
        for (OnDataChangeListener<T> onDataChangeListener : onDataChangeListeners) {
            onDataChangeListener.onDataChange(result);
        }
    }
}
