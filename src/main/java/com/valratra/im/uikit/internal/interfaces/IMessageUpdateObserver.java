/*
 * Observer told when a message is added, updated or removed; each call receives the non-null
 * message.
 */
package com.valratra.im.uikit.internal.interfaces;

import androidx.annotation.NonNull;

import io.rong.imlib.model.Message;

public interface IMessageUpdateObserver {
    void addMessageItem(@NonNull Message message);

    void updateMessageItem(@NonNull Message message);

    void removeMessageItem(@NonNull Message message);
}
