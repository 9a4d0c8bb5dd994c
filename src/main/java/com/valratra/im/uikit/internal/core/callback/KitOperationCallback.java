/*
 * Operation callback whose success and error handlers do nothing, for core calls whose outcome
 * needs no handling.
 */
package com.valratra.im.uikit.internal.core.callback;

import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;

public class KitOperationCallback extends IRongCoreCallback.OperationCallback {

    @Override
    public void onSuccess() {

    }

    @Override
    public void onError(IRongCoreEnum.CoreErrorCode coreErrorCode) {

    }
}
