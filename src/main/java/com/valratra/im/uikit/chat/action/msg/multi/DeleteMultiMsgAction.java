/*
 * Supplies the delete entry of the multi-select message bar: a localized title, an icon loaded
 * from resources with no theme, and a filter that enables it for any non-empty selection.
 */
package com.valratra.im.uikit.chat.action.msg.multi;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.interfaces.MsgAction;

import java.util.List;

public class DeleteMultiMsgAction implements MsgAction<List<UiMessage>> {

    @Override
    public String obtainTitle(@NonNull Context context) {
        return context.getString(R.string.rc_delete);
    }

    @Override
    public Drawable obtainDrawable(@NonNull Context context) {
        return ResourcesCompat.getDrawable(
                context.getResources(), R.drawable.rc_icon_delete, null);
    }

    @Override
    public boolean filter(@NonNull List<UiMessage> uiMessages) {
        // A null or empty selection yields false; one or more messages, of any kind, enable
        // delete.
        return uiMessages != null && uiMessages.size() > 0;
    }
}
