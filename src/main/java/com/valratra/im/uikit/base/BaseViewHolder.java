/*
 * Row holder shared by every provider. getView looks views up by id and caches them in a
 * SparseArray keyed by id. Each setter fetches its view that way, changes one property and returns
 * the holder, so a bind can chain calls. The holder also carries the Context it was made with,
 * which providers use for resources and image loading.
 */
package com.valratra.im.uikit.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Generic row holder: keeps the Context, caches findViewById results per id and offers id-based
 * setters that return this holder, so they can be chained.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final Context mContext;
    /**
     * Lives as long as the holder; a recycled holder keeps its item view, so cached views stay
     * valid across binds.
     */
    private final SparseArray<View> mViews = new SparseArray<>();

    public BaseViewHolder(@NonNull Context context, @NonNull View itemView) {
        super(itemView);
        mContext = context;
    }

    public static BaseViewHolder createViewHolder(@NonNull Context context, @NonNull View itemView) {
        return new BaseViewHolder(context, itemView);
    }

    public Context getContext() {
        return mContext;
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * The cast is unchecked; a lookup that found nothing is searched again on the next call.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(@IdRes int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Because of erasure, a wrong target type shows up as a ClassCastException at the caller's
        // assignment, not here.
        return (T) view;
    }

    /**
     * false means GONE.
     */
    public BaseViewHolder setVisible(@IdRes int viewId, boolean visible) {
        // An id that is not in the item view gives null here, and this call then throws
        // NullPointerException; the other setters behave the same way.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * false means INVISIBLE, so the view keeps its space.
     */
    public BaseViewHolder setHoldVisible(@IdRes int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    public BaseViewHolder setSelected(@IdRes int viewId, boolean selected) {
        getView(viewId).setSelected(selected);
        return this;
    }

    public BaseViewHolder setText(@IdRes int viewId, CharSequence text) {
        // Throws ClassCastException when the id names a view that is not a TextView;
        // setImageResource does the same for ImageView.
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public BaseViewHolder setTextColor(@IdRes int viewId, @ColorInt int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
        return this;
    }

    public BaseViewHolder setBackgroundDrawable(@IdRes int viewId, Drawable drawable) {
        getView(viewId).setBackground(drawable);
        return this;
    }

    public BaseViewHolder setBackgroundRes(@IdRes int viewId, @DrawableRes int backgroundRes) {
        getView(viewId).setBackgroundResource(backgroundRes);
        return this;
    }

    public BaseViewHolder setImageResource(@IdRes int viewId, @DrawableRes int imageResId) {
        ImageView view = getView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    public BaseViewHolder setOnClickListener(@IdRes int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    public BaseViewHolder setOnLongClickListener(@IdRes int viewId, View.OnLongClickListener listener) {
        getView(viewId).setOnLongClickListener(listener);
        return this;
    }

    public BaseViewHolder setMarginStart(@IdRes int viewId, int marginStart) {
        View view = getView(viewId);
        // The cast needs a parent that gives margin layout params, such as FrameLayout or
        // LinearLayout; under any other parent it throws. Setting the params back makes the view
        // request a layout, so the new margin takes effect.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMarginStart(marginStart);
        view.setLayoutParams(params);
        return this;
    }
}
