/*
 * Base for bottom sheets. Subclasses supply the content view and read the action listener from the
 * protected field that callers set. show builds and shows a fresh Dialog, and dismiss closes the
 * latest one.
 */
package com.valratra.im.uikit.internal.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valratra.im.uikit.interfaces.OnActionClickListener;

/**
 * Bottom action sheet: a full-width dialog at the bottom of the screen whose content comes from
 * obtainView. The content view is built anew on each show.
 */
public abstract class BaseDialog<T> {
    @Nullable
    protected OnActionClickListener<T, Void> onActionClickListener;
    private Dialog mDialog;

    @NonNull
    protected abstract View obtainView(Context context, @NonNull LayoutInflater inflater, @Nullable ViewGroup container);

    public void setActionClickListener(@NonNull OnActionClickListener<T, Void> listener) {
        this.onActionClickListener = listener;
    }

    public void show(@NonNull Context context) {
        // Each show replaces the previous Dialog reference, so dismiss reaches only the most
        // recent one.
        mDialog = new Dialog(context);
        // The title feature must be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(obtainView(context, LayoutInflater.from(context), null));
        Window window = mDialog.getWindow();
        // A transparent window background leaves the content view's own background as the only
        // visible frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
