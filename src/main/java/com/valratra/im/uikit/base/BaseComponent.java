/*
 * Base frame layout for page components: the constructor calls the subclass's onCreateView and
 * adds the returned view as its child. That call runs inside the base constructor, before the
 * subclass's own fields are initialized.
 */
package com.valratra.im.uikit.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valratra.im.uikit.internal.interfaces.IComponent;

/**
 * Base of the page components. The content view is built by onCreateView during construction
 * and added to this layout.
 */
public abstract class BaseComponent extends FrameLayout implements IComponent {

    public BaseComponent(@NonNull Context context) {
        this(context, null);
    }

    public BaseComponent(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addView(onCreateView(context, LayoutInflater.from(context), this, attrs));
    }
}
