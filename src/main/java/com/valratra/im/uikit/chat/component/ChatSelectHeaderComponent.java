/*
 * Builds the top bar shown during message multi-select, which carries a cancel control and
 * reflects how many messages are checked. onCreateView creates the ChatSelectHeaderView and relays
 * its cancel clicks to the listener set through setOnCancelClickListener, which is read at click
 * time. notifyStatus forwards the checked count and has no effect until the view exists.
 */
package com.valratra.im.uikit.chat.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valratra.im.uikit.base.BaseComponent;
import com.valratra.im.uikit.internal.ui.ChatSelectHeaderView;
import com.valratra.im.uikit.internal.utils.BuriedPointHelper;

public class ChatSelectHeaderComponent extends BaseComponent {

    @Nullable
    private ChatSelectHeaderView chatSelectHeaderView;

    @Nullable
    private View.OnClickListener onCancelClickListener;

    private boolean isOriginalComponent;

    public ChatSelectHeaderComponent(Context context) {
        super(context);
    }

    public ChatSelectHeaderComponent(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View onCreateView(
            @NonNull Context context,
            @NonNull LayoutInflater layoutInflater,
            @NonNull ViewGroup viewGroup,
            @Nullable AttributeSet attrs) {
        // Only the exact class reports its creation event. Subclasses skip it because their class
        // name differs.
        isOriginalComponent =
                getClass().getName().equals(ChatSelectHeaderComponent.class.getName());
        if (isOriginalComponent) {
            // 埋点 会话导航栏
            BuriedPointHelper.getInstance()
                    .report("GlobalIMUIKit-conversation_navi-S");
        }
        // The view is built with no attribute set, so attrs given to this component are not passed
        // on to it.
        chatSelectHeaderView = new ChatSelectHeaderView(context, null);
        chatSelectHeaderView.setOnCancelClickListener(
                v -> {
                    if (onCancelClickListener != null) {
                        onCancelClickListener.onClick(v);
                    }
                });
        return chatSelectHeaderView;
    }

    public void setOnCancelClickListener(@Nullable View.OnClickListener listener) {
        onCancelClickListener = listener;
    }

    public void notifyStatus(int checkedNum) {
        if (chatSelectHeaderView != null) {
            chatSelectHeaderView.notifyStatus(checkedNum);
        }
    }
}
