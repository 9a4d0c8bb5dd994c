/*
 * Supplies the label and icon for deleting the conversations chosen in the chat list's
 * multi-select mode. Neither result depends on the selection, so a null or empty list gives the
 * same title and drawable.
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
 * 会话列表多选状态下删除操作
 */
public class DeleteMultiChatAction implements ChatAction<List<Conversation>> {
    @Override
    public String obtainTitle(@NonNull Context context, @Nullable List<Conversation> data) {
        // The title is fixed and does not change with the number or state of the selected chats.
        return context.getString(R.string.rc_delete_chat);
    }

    @Override
    public Drawable obtainDrawable(@NonNull Context context, @Nullable List<Conversation> data) {
        return ResourcesCompat.getDrawable(context.getResources(), R.drawable.rc_icon_delete, null);
    }

    /**
     * Returns true unconditionally, so this action is always reported as belonging to the more
     * window.
     */
    @Override
    public boolean isLocationMoreWindow() {
        return true;
    }
}
