/*
 * Abstract base for a screen component that builds its own root view. Subclasses supply the
 * inflation logic and the layout resource id.
 */
package com.valratra.im.uikit.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class BaseModule {

    /**
     * Called with the host context, an inflater and the optional arguments bundle. It must return
     * a non-null root view.
     */
    @NonNull
    public abstract View onCreateView(
            @NonNull Context context, @NonNull LayoutInflater inflater, @Nullable Bundle arguments);

    /**
     * 创建Layout的layoutId
     */
    protected abstract int getLayoutResId();


}
