/*
 * Base for chat data handlers: a volatile alive flag, cleared by stop(), that subclasses check
 * before doing work.
 */
package com.valratra.im.uikit.internal.core.chat.handler;

/**
 * 数据处理模块
 */
public abstract class BaseHandler {
    private volatile boolean isAlive = true;

    /**
     * 初始化
     */
    public void init() {
    }

    /**
     * 停止
     */
    public void stop() {
        isAlive = false;
    }

    protected final boolean isAlive() {
        return isAlive;
    }
}
