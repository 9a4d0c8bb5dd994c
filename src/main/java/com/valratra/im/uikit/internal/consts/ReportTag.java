/*
 * Defines the fixed tag strings that the UI kit attaches to reported events, grouped by screen
 * area. Display tags name a region that was shown: the conversation list, its title bar, search
 * entry, pinned list, tag entry and list body, and the chat screen's title bar, message list,
 * input box and extended icon panel. Click tags name an action in those same regions. Their values
 * carry a "_click" segment before the shared "-S" ending, which keeps a click tag distinct from
 * the display tag of the same region.
 */
package com.valratra.im.uikit.internal.consts;

/**
 * Every field is a compile-time String constant, so javac inlines the value into each class that
 * uses it. Changing a value therefore takes effect only in code that is recompiled, while renaming
 * a field affects only the source that refers to it.
 */
public interface ReportTag {
    // conversation_list 会话列表
    public static final String TAG_CONVERSATION_LIST_DISPLAY="GlobalIMUIKit-conversation_list-S";
    // conversation   聊天会话
    public static final String TAG_CONVERSATION_DISPLAY="GlobalIMUIKit-conversation-S";

    // conversation_list_navi 会话列表标题栏
    public static final String TAG_CONVERSATION_LIST_NAVI_DISPLAY="GlobalIMUIKit-conversation_list_navi-S";
    // conversation_list_search 会话列表标题栏搜索入口
    public static final String TAG_CONVERSATION_LIST_SEARCH_DISPLAY="GlobalIMUIKit-conversation_list_search-S";
    // conversation_list_top 置顶列表
    public static final String TAG_CONVERSATION_LIST_TOP_DISPLAY="GlobalIMUIKit-conversation_list_top-S";
    // conversation_list_tag 标签入口
    public static final String TAG_CONVERSATION_LIST_TAG_DISPLAY="GlobalIMUIKit-conversation_list_tag-S";
    // conversation_list_list 会话列表
    public static final String TAG_CONVERSATION_LIST_LIST_DISPLAY="GlobalIMUIKit-conversation_list_list-S";

    // conversation_navi 聊天标题栏
    public static final String TAG_CONVERSATION_NAVI_DISPLAY="GlobalIMUIKit-conversation_navi-S";
    // conversation_message_list 聊天消息列表
    public static final String TAG_CONVERSATION_MESSAGE_LIST_DISPLAY="GlobalIMUIKit-conversation_message_list-S";
    // conversation_input 聊天输入框
    public static final String TAG_CONVERSATION_INPUT_DISPLAY="GlobalIMUIKit-conversation_input-S";
    // conversation_input_extend 聊天输入框更多图标项
    public static final String TAG_CONVERSATION_INPUT_EXTEND_DISPLAY="GlobalIMUIKit-conversation_input_extend-S";

    // conversation_list_navi 会话列表标题栏
    public static final String TAG_CONVERSATION_LIST_NAVI_CLICK="GlobalIMUIKit-conversation_list_navi_click-S";
    // conversation_list_search 会话列表标题栏搜索入口
    public static final String TAG_CONVERSATION_LIST_SEARCH_CLICK="GlobalIMUIKit-conversation_list_search_click-S";
    // conversation_list_list 会话列表
    public static final String TAG_CONVERSATION_LIST_ITEM_CLICK="GlobalIMUIKit-conversation_list_item_click-S";
    // conversation_list_item_option 对会话项有操作事件
    public static final String TAG_CONVERSATION_LIST_ITEM_OPTION_CLICK="GlobalIMUIKit-conversation_list_item_option_click-S";

    // conversation_navi 聊天标题栏
    public static final String TAG_CONVERSATION_NAVI_CLICK="GlobalIMUIKit-conversation_navi_click-S";
    // conversation_message_list 聊天消息列表消息行为操作
    public static final String TAG_CONVERSATION_MESSAGE_OPTION_CLICK="GlobalIMUIKit-conversation_message_option_click-S";
    // conversation_input 聊天输入框  输入框点击
    public static final String TAG_CONVERSATION_INPUT_CLICK="GlobalIMUIKit-conversation_input_click-S";
    // conversation_input_extend 聊天输入框  更多图标项内容点击，不包括转账
    public static final String TAG_CONVERSATION_INPUT_EXTEND_ITEM_CLICK="GlobalIMUIKit-conversation_input_extend_click-S";
    // conversation_input 聊天输入框  自定义项内容点击
    public static final String TAG_CONVERSATION_INPUT_CUSTOM_OPTION_CLICK="GlobalIMUIKit-conversation_input_customOption_click-S";
}
