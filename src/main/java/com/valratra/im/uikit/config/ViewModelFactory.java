/*
 * Builds view models. A ChatViewModel is created from positional constructor params: a
 * conversation identifier at index 0 and a Long index time at index 1. Any other class falls
 * through to NewInstanceFactory, which uses the class's no-argument constructor.
 */
package com.valratra.im.uikit.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.valratra.im.uikit.chat.ChatViewModel;

import io.rong.imlib.model.ConversationIdentifier;

/** ViewModel Factory class */
public class ViewModelFactory extends ViewModelProvider.NewInstanceFactory
        implements ViewModelProvider.Factory {

    /**
     * Positional: index 0 is expected to be a ConversationIdentifier and index 1 a Long. This is
     * null when the no-argument constructor is used.
     */
    @Nullable private final Object[] params;

    public ViewModelFactory() {
        params = null;
    }

    public ViewModelFactory(@Nullable Object... params) {
        this.params = params;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom also matches requests for a supertype of ChatViewModel, so those get a
        // ChatViewModel too.
        if (modelClass.isAssignableFrom(ChatViewModel.class)) {
            return (T) new ChatViewModel(getIdentifierParams(), getIndexTimeParams());
        }

        return super.create(modelClass);
    }

    /**
     * Gets the session ID parameter
     *
     * @return ConversationIdentifier
     */
    private ConversationIdentifier getIdentifierParams() {
        // A missing or wrongly typed first param yields null instead of throwing.
        if (params != null && params.length > 0 && params[0] instanceof ConversationIdentifier) {
            return (ConversationIdentifier) params[0];
        }
        return null;
    }

    private long getIndexTimeParams() {
        long time = 0;
        if (params != null && params.length > 1) {
            // Unboxes the Long, so a null here throws NullPointerException and another type throws
            // ClassCastException. For example, new ViewModelFactory(id) has length 1 and gives
            // time 0.
            time = (Long) params[1];
        }
        return time;
    }
}
