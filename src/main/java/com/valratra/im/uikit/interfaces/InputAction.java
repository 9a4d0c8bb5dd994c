/*
 * Input-bar action that supplies its icon on demand and, by default, ignores taps.
 */
package com.valratra.im.uikit.interfaces;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Icon-only action of the input bar.
 */
public interface InputAction {

    Drawable obtainDrawable(@NonNull Context context);

    /**
     * This default is empty, so an action may implement obtainDrawable alone.
     */
    default void onClick(@NonNull View view) {
    }
}
