/*
 * Supplies the one-by-one forward entry of the multi-select bar. Its filter differs from the
 * combined-forward action in two ways: it calls ForwardManager.allowForward with false as the
 * second argument, and it sets no upper limit on selection size and shows no toast.
 */
package com.valratra.im.uikit.chat.action.msg.multi;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.chat.model.UiMessage;
import com.valratra.im.uikit.interfaces.MsgAction;
import com.valratra.im.uikit.internal.core.manager.ForwardManager;

import java.util.List;

public class ForwardStepMultiMsgAction implements MsgAction<List<UiMessage>> {

    @Override
    public String obtainTitle(@NonNull Context context) {
        return context.getString(R.string.rc_forward);
    }

    @Override
    public Drawable obtainDrawable(@NonNull Context context) {
        return ResourcesCompat.getDrawable(
                context.getResources(), R.drawable.rc_icon_forward, null);
    }

    @Override
    public boolean filter(@NonNull List<UiMessage> uiMessages) {
        boolean isEnable = true;
        if (uiMessages == null || uiMessages.size() == 0) {
            isEnable = false;
        }
        // Each selected message is checked, and a single refused message makes the whole action
        // unavailable.
        for (UiMessage uiMessage : uiMessages) {
            if (!ForwardManager.allowForward(uiMessage.getMessage(), false)) {
                isEnable = false;
            }
        }
        return isEnable;
    }
}
