/*
 * Callback told which InputMode was chosen when a mode control was clicked.
 */
package com.valratra.im.uikit.interfaces;

import com.valratra.im.uikit.internal.consts.InputMode;

public interface OnInputModeClickListener {
    void onInputModeClick(InputMode mode);
}
