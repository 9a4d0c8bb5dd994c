/*
 * Adds a forward entry with a fixed label and icon to a message's action menu. Whether a given
 * message shows it is left entirely to ForwardManager.
 */
package com.valratra.im.uikit.chat.action.msg;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.interfaces.MsgAction;
import com.valratra.im.uikit.internal.core.manager.ForwardManager;

public class ForwardMsgAction implements MsgAction<UiMessage> {

    @Override
    public String obtainTitle(@NonNull Context context) {
        return context.getString(R.string.rc_forward);
    }

    @Override
    public Drawable obtainDrawable(@NonNull Context context) {
        return ResourcesCompat.getDrawable(context.getResources(), R.drawable.rc_icon_forward, null);
    }

    @Override
    public boolean filter(@NonNull UiMessage uiMessage) {
        // The decision comes from ForwardManager.allowForward on the underlying message, called
        // with false as its second argument; this class adds no checks of its own.
        return ForwardManager.allowForward(uiMessage.getMessage(), false);
    }
}
