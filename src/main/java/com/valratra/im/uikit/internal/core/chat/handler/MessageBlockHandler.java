package com.valratra.im.uikit.internal.core.chat.handler;

/**
 * 屏蔽内容处理组件: the chat screen starts and stops it with the page; the SDK stand-in reports no
 * blocked messages, so it has nothing more to do.
 */
public class MessageBlockHandler extends BaseHandler {
}
