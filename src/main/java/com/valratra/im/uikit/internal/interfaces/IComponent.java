/*
 * Contract for a UI piece that builds its own view from a context, inflater, parent container and
 * optional XML attributes.
 */
package com.valratra.im.uikit.internal.interfaces;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface IComponent {

    /**
     * Must return a non-null view, while attrs may be null when no XML attributes apply.
     */
    @NonNull
    View onCreateView(
            @NonNull Context context,
            @NonNull LayoutInflater inflater,
            @NonNull ViewGroup container,
            @Nullable AttributeSet attrs);
}
