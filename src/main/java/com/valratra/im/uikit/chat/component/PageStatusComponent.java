package com.valratra.im.uikit.chat.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.base.BaseComponent;

/**
 * 消息页面状态显示
 */
public class PageStatusComponent extends BaseComponent {

    protected ImageView mStatusImage;
    protected TextView mStatusContent;

    /**
     * Component for message page status display
     *
     * @param context context
     */
    public PageStatusComponent(@NonNull Context context) {
        super(context);
    }

    /**
     * Component for message page status display
     *
     * @param context  context
     * @param attrs    attrs
     */
    public PageStatusComponent(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull Context context, @NonNull LayoutInflater inflater, @NonNull ViewGroup parent, @Nullable AttributeSet attrs) {
        View contentView = inflater.inflate(R.layout.rc_page_status_component, null, false);
        mStatusImage = contentView.findViewById(R.id.rc_status_image);
        mStatusContent = contentView.findViewById(R.id.rc_status_content);
        return contentView;
    }

    /**
     * 显示
     */
    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * 隐藏
     */
    public void hide() {
        setVisibility(GONE);
    }

    /**
     * 是否显示
     *
     * @return true - 显示，false - 未显示
     */
    public boolean isShow() {
        return getVisibility() == VISIBLE;
    }

    /**
     * 是否隐藏
     *
     * @return true - 隐藏，false - 未隐藏
     */
    public boolean isHide() {
        return getVisibility() == GONE;
    }

    /**
     * 设置状态显示图片
     *
     * @param resImage 资源 id
     */
    public void setStatusContent(@DrawableRes int resImage) {
        mStatusImage.setImageResource(resImage);
    }

    /**
     * 设置状态显示内容
     *
     * @param content 内容文本
     */
    public void setStatusContent(@NonNull String content) {
        mStatusContent.setText(content);
    }

    /**
     * 获取图片显示控件
     */
    public ImageView getStatusImage() {
        return mStatusImage;
    }

    /**
     * 获取文本显示控件
     */
    public TextView getStatusContent() {
        return mStatusContent;
    }
}
