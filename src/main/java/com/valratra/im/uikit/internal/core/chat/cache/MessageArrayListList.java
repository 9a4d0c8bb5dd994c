package com.valratra.im.uikit.internal.core.chat.cache;

import java.util.ArrayList;

/**
 * 消息缓存列表: a list in ascending time order that keeps at most maxSize entries; an add that goes
 * past the limit drops the oldest entries (from the front).
 */
public class MessageArrayListList<E> extends ArrayList<E> {

    private final int maxSize;

    public MessageArrayListList(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public boolean add(E e) {
        boolean added = super.add(e);
        trim();
        return added;
    }

    @Override
    public void add(int index, E element) {
        super.add(index, element);
        trim();
    }

    private void trim() {
        if (size() > maxSize) {
            removeRange(0, size() - maxSize);
        }
    }
}
