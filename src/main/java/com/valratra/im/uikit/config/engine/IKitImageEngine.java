/*
 * Extends the basic image loader with portrait loading for three places: conversation list rows,
 * the chat header, and message rows. Each method also receives its context object (a conversation,
 * conversation type or message), which an implementation can use to choose a default avatar.
 */
package com.valratra.im.uikit.config.engine;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * Load the default picture when loading the image. Display the default avatar in the message.
 */
public interface IKitImageEngine extends BaseImageEngine {

    void loadChatListPortrait(@NonNull Context context,
                              @NonNull String url,
                              @NonNull final ImageView imageView,
                              Conversation conversation);

    void loadChatHeaderPortrait(@NonNull Context context,
                                @NonNull String url,
                                @NonNull final ImageView imageView,
                                Conversation.ConversationType conversationType);

    void loadChatMessagePortrait(@NonNull Context context,
                                 @NonNull String url,
                                 @NonNull final ImageView imageView,
                                 Message message);

}
