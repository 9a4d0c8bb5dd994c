/*
 * Base for anchored PopupWindows: a content-high window with a fixed width of 160 dp that closes
 * on outside touches and can dim its host Activity while shown. The constructor installs the
 * subclass's view from obtainView. Both show methods apply the optional dim after showing, and
 * onDismiss sets the Activity window's alpha back to fully opaque. Subclasses report taps on their
 * rows through the shared onActionClickListener.
 */
package com.valratra.im.uikit.internal.ui.popup;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.interfaces.OnActionClickListener;
import com.valratra.im.uikit.internal.utils.ScreenUtil;

/**
 * 自定义view popup basePopupView
 *
 */
public abstract class BasePopupView<T> extends PopupWindow implements PopupWindow.OnDismissListener {
    /**
     * Full opacity, used to undo the dim on dismiss; the two protected values are choices for
     * obtainBackgroundAlpha.
     */
    private static final float BACKGROUND_ALPHA_100 = 1.0f;
    protected static final float BACKGROUND_ALPHA_70 = 0.7f;
    protected static final float BACKGROUND_ALPHA_20 = 0.2f;
    private static final int WINDOW_WIDTH_VALUE = 160;

    /**
     * Null until setActionClickListener is called, so every subclass click handler checks it
     * before use.
     */
    @Nullable
    protected OnActionClickListener<T, Void> onActionClickListener;

    /**
     * Off by default, so showing leaves the host window unchanged unless setBackgroundShadow(true)
     * is called before show.
     */
    private boolean isBackgroundShadow = false;
    private final Context context;

    /**
     * obtainView runs here, during the subclass's super call and before its fields are assigned;
     * the shown subclasses therefore take their empty-layout branch first and call setContentView
     * again once their fields are set.
     */
    public BasePopupView(final Context context) {
        this.context = context;
        // 设置 content_view
        setContentView(obtainView(context));
        // 设置弹窗 宽 固定大小
        setWidth(ScreenUtil.dip2px(WINDOW_WIDTH_VALUE));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置点击窗口外可以消失
        setOutsideTouchable(true);
        update();
        // 设置弹出窗口的消失监听
        setOnDismissListener(this);
        // 设置动画
        setAnimationStyle(R.style.AnimationMainTitleMore);
    }

    //实现这个方法返回view的UI
    protected abstract View obtainView(Context context);

    /**
     * 点击事件，转发给展示view
     *
     * @param listener
     */
    public void setActionClickListener(@NonNull OnActionClickListener<T, Void> listener) {
        this.onActionClickListener = listener;
    }

    /**
     * 设置背景阴影
     *
     * @param isBackgroundShadow
     */
    public void setBackgroundShadow(boolean isBackgroundShadow) {
        this.isBackgroundShadow = isBackgroundShadow;
    }

    /**
     * 锚点显示
     *
     * @param anchor
     */
    public void showAsDropDown(View anchor) {
        showAsDropDown(anchor, 0, 0);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        showBackgroundShadow();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        showBackgroundShadow();
    }

    /**
     * 背景阴影
     */
    protected void showBackgroundShadow() {
        if (isBackgroundShadow) {
            setAlpha(obtainBackgroundAlpha());
        }
    }

    /**
     * 返回展示阴影透明度(0~1)
     * 默认为70%
     *
     * @return
     */
    protected float obtainBackgroundAlpha() {
        return BACKGROUND_ALPHA_70;
    }

    /**
     * 改变宿主透明度
     *
     * @param bgAlpha 透明度
     */
    private void setAlpha(float bgAlpha) {
        // If the stored Context resolves to no Activity, or that Activity has no window, nothing
        // is dimmed or restored.
        Activity activity = ScreenUtil.context2Activity(context);
        if (activity == null
                || activity.getWindow() == null) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = bgAlpha;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void onDismiss() {
        // The popup is registered as its own dismiss listener, so this runs after every dismissal,
        // including ones caused by outside touches. It resets the host alpha to 1.0 even if no dim
        // was applied.
        super.dismiss();
        setAlpha(BACKGROUND_ALPHA_100);
    }
}
