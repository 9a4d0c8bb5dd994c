/*
 * Picks the pin or unpin title and icon for the chats selected in multi-select mode. filter is
 * true when at least one selected conversation is not pinned, which yields rc_top_set and
 * rc_icon_top. When every selected chat is already pinned, it yields rc_top_cancel and
 * rc_icon_top_off.
 */
package com.valratra.im.uikit.chatlist.action;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.interfaces.ChatAction;

import io.rong.imlib.model.Conversation;

import java.util.List;

/**
 * 会话列表多选状态下置顶会话操作
 */
public class PinMultiChatAction implements ChatAction<List<Conversation>> {

    @Override
    public String obtainTitle(@NonNull Context context, @Nullable List<Conversation> data) {
        return filter(data) ?
                context.getString(R.string.rc_top_set) : context.getString(R.string.rc_top_cancel);
    }

    @Override
    public Drawable obtainDrawable(@NonNull Context context, @Nullable List<Conversation> data) {
        return filter(data) ?
                ResourcesCompat.getDrawable(context.getResources(), R.drawable.rc_icon_top, null)
                : ResourcesCompat.getDrawable(context.getResources(), R.drawable.rc_icon_top_off, null);
    }

    @Override
    public boolean isLocationMoreWindow() {
        // Like the delete action, this is always reported as belonging to the more window.
        return true;
    }


    /**
     * 如果一组会话中有一个没置顶就显示置顶，都已置顶才显示取消置顶
     *
     * @return 如果有一个会话未置顶就返回true 否则返回false
     */
    @Override
    public boolean filter(@Nullable List<Conversation> data) {
        // A null or empty list returns false, so the cancel title is shown even though nothing is
        // pinned.
        if (data == null || data.size() == 0) {
            return false;
        }
        boolean isPin = false;
        for (Conversation conversation : data) {
            // Example: three chats with pinned states true, false, true give true, so the set-pin
            // title and icon appear.
            if (!conversation.isTop()) {
                isPin = true;
            }
        }
        return isPin;
    }
}
