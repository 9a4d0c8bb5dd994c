/*
 * Builds a header bar with three horizontal slots (left, center, right) inside a frame. The
 * three-argument constructor inflates the shared container layout and looks up the slot
 * containers. It then calls the subclass hook initView, and only afterwards applies the view_left,
 * view_center and view_right XML attributes. Because initView runs inside this constructor, it
 * sees subclass fields before their constructor bodies or initializers have run. Callers can later
 * change slot contents by index with the add and remove methods.
 */
package com.valratra.im.uikit.internal.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valratra.im.uikit.R;

/**
 * Header 视图基类。包含 增删 左右 Icon
 */
public abstract class BaseHeaderView extends FrameLayout {

    /**
     * Slot containers found in the inflated container layout; null if that layout lacks the
     * matching id, which every method below checks before use.
     */
    @Nullable
    protected LinearLayout llLeftContainer;
    @Nullable
    protected LinearLayout llCenterContainer;
    @Nullable
    protected LinearLayout llRightContainer;
    @Nullable
    private ViewGroup rootView;

    public BaseHeaderView(@NonNull Context context) {
        this(context, null);
    }

    public BaseHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        innerInitView(context, LayoutInflater.from(context), attrs);
    }

    private void innerInitView(Context context, LayoutInflater inflater, AttributeSet attrs) {
        // With attachToRoot true, inflate adds the layout's children to this frame and returns
        // this frame itself, so rootView is this view and setBackground colors the whole header.
        rootView = (ViewGroup) inflater.inflate(R.layout.rc_view_header_container, this, true);
        llLeftContainer = rootView.findViewById(R.id.ll_left_container);
        llCenterContainer = rootView.findViewById(R.id.ll_center_container);
        llRightContainer = rootView.findViewById(R.id.ll_right_container);

        // initView must come before initAttrs: an XML attribute for a slot clears that slot,
        // discarding what initView inflated there and replacing it with the given layout.
        initView(inflater);
        initAttrs(context, inflater, attrs);
    }

    private void initAttrs(Context context, LayoutInflater inflater, AttributeSet attrs) {
        // Views created in code pass null attrs, so no XML slot layouts are applied for them.
        if (attrs == null) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HeaderComponentView);

        // getResourceId returns the -1 default when the attribute is absent, leaving that slot
        // untouched.
        int leftViewId = typedArray.getResourceId(R.styleable.HeaderComponentView_view_left, -1);
        if (leftViewId != -1 && llLeftContainer != null) {
            llLeftContainer.removeAllViews();
            inflater.inflate(leftViewId, llLeftContainer, true);
        }

        int centerViewId = typedArray.getResourceId(R.styleable.HeaderComponentView_view_center, -1);
        if (centerViewId != -1 && llCenterContainer != null) {
            llCenterContainer.removeAllViews();
            inflater.inflate(centerViewId, llCenterContainer, true);
        }

        int rightViewId = typedArray.getResourceId(R.styleable.HeaderComponentView_view_right, -1);
        if (rightViewId != -1 && llRightContainer != null) {
            llRightContainer.removeAllViews();
            inflater.inflate(rightViewId, llRightContainer, true);
        }

        typedArray.recycle();
    }

    /**
     * Called once from the base constructor before any subclass constructor body, so subclass
     * fields set there are still null or default; subclasses that depend on them return early here
     * and call this again themselves.
     */
    protected abstract void initView(@NonNull LayoutInflater inflater);

    public void setBackground(@ColorInt int color) {
        if (rootView != null) {
            rootView.setBackgroundColor(color);
        }
    }

    @Nullable
    protected LinearLayout getLeftContainer() {
        return llLeftContainer;
    }

    @Nullable
    protected LinearLayout getRightContainer() {
        return llRightContainer;
    }

    /**
     * 添加Icon视图
     *
     * @param iconView
     * @param index
     */
    public void addLeftView(@NonNull View iconView, @IntRange(from = 0) int index) {
        if (llLeftContainer == null) {
            return;
        }

        // An index equal to the child count appends, and anything larger is ignored rather than
        // thrown. Negative values pass this check and ViewGroup appends them, which is how
        // subclasses add icons with -1.
        if (index > llLeftContainer.getChildCount()) {
            return;
        }

        llLeftContainer.addView(iconView, index);
    }

    /**
     * 添加Center View
     *
     * @param centerView
     * @param index
     */
    public void addCenterView(@NonNull View centerView, @IntRange(from = 0) int index) {
        if (llCenterContainer == null) {
            return;
        }

        if (index > llCenterContainer.getChildCount()) {
            return;
        }
        llCenterContainer.addView(centerView, index);
    }

    /**
     * 添加Icon视图
     *
     * @param iconView
     * @param index
     */
    public void addRightView(@NonNull View iconView, @IntRange(from = 0) int index) {
        if (llRightContainer == null) {
            return;
        }

        if (index > llRightContainer.getChildCount()) {
            return;
        }

        llRightContainer.addView(iconView, index);
    }

    /**
     * 删除Icon视图
     *
     * @param position
     */
    public void removeLeftView(@IntRange(from = 0) int position) {
        if (llLeftContainer == null) {
            return;
        }
        // Out-of-range positions are ignored: with 3 children, position 3 does nothing while
        // position 2 removes the last view.
        if (llLeftContainer.getChildCount() > 0 && position < llLeftContainer.getChildCount()) {
            llLeftContainer.removeViewAt(position);
        }
    }

    /**
     * 删除Center视图
     *
     * @param position
     */
    public void removeCenterView(@IntRange(from = 0) int position) {
        if (llCenterContainer == null) {
            return;
        }
        if (llCenterContainer.getChildCount() > 0 && position < llCenterContainer.getChildCount()) {
            llCenterContainer.removeViewAt(position);
        }
    }

    /**
     * 删除Icon视图
     *
     * @param position
     */
    public void removeRightView(@IntRange(from = 0) int position) {
        if (llRightContainer == null) {
            return;
        }
        if (llRightContainer.getChildCount() > 0 && position < llRightContainer.getChildCount()) {
            llRightContainer.removeViewAt(position);
        }
    }

}
