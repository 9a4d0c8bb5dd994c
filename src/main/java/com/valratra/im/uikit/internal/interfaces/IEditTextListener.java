/*
 * Hooks for text input: text changes, saving a draft, and fetching a stored draft through a
 * callback; each defaults to a no-op.
 */
package com.valratra.im.uikit.internal.interfaces;

import androidx.annotation.NonNull;

import com.valratra.im.uikit.internal.core.callback.IResultCallback;

public interface IEditTextListener {
    default void onTextChanged() {}

    default void onSaveTextMessageDraft(String content) {}

    default void onTakeOutDraft(@NonNull IResultCallback<String> textResultCallback) {}
}
