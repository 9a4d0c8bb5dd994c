/*
 * Gives the title and icon of the "more" entry among the multi-select chat actions. Only these two
 * methods are overridden, so anything else ChatAction declares keeps its default implementation,
 * and the selected list is never read.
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
 * 会话列表多选会话操作中的更多按钮
 */
public class MoreMultiChatAction implements ChatAction<List<Conversation>> {


    @Override
    public String obtainTitle(@NonNull Context context, @Nullable List<Conversation> data) {
        // The title is a fixed string resource and ignores the data argument.
        return context.getString(R.string.rc_more);
    }

    @Override
    public Drawable obtainDrawable(@NonNull Context context, @Nullable List<Conversation> data) {
        return ResourcesCompat.getDrawable(context.getResources(), R.drawable.rc_icon_more, null);
    }

}
