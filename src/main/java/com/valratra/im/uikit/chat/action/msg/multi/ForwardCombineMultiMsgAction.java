/*
 * Supplies the combined-forward entry of the multi-select bar, with its title, icon and an enable
 * check. The check passes only when ForwardManager.allowForward, called with true as its second
 * argument, accepts every selected message and the selection holds at most INT_100 messages.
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
import com.valratra.im.uikit.internal.utils.StringUtil;
import com.valratra.im.uikit.internal.utils.ToastUtils;

import java.util.List;

public class ForwardCombineMultiMsgAction implements MsgAction<List<UiMessage>> {

    /**
     * Largest selection that can be combined-forwarded: 100 messages pass, 101 do not.
     */
    public static final int INT_100 = 100;

    @Override
    public String obtainTitle(@NonNull Context context) {
        return context.getString(R.string.rc_forward_merge);
    }

    @Override
    public Drawable obtainDrawable(@NonNull Context context) {
        return ResourcesCompat.getDrawable(
                context.getResources(), R.drawable.rc_icon_forward_combine, null);
    }

    @Override
    public boolean filter(@NonNull List<UiMessage> uiMessages) {
        boolean isEnable = true;
        if (uiMessages == null || uiMessages.size() == 0) {
            isEnable = false;
        }
        // The loop does not stop at the first refusal, so every message is checked, but one
        // refused message is enough to leave the result false.
        for (UiMessage uiMessage : uiMessages) {
            if (!ForwardManager.allowForward(uiMessage.getMessage(), true)) {
                isEnable = false;
            }
        }
        // This check shows a toast every time filter runs on an oversized selection, so 101
        // selected messages produce the limit message and false even when each of them may be
        // forwarded.
        if (uiMessages.size() > INT_100) {
            ToastUtils.show(StringUtil.getString(R.string.rc_combine_forward_over_num));
            isEnable = false;
        }
        return isEnable;
    }
}
