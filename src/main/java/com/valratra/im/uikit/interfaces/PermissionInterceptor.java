package com.valratra.im.uikit.interfaces;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;

/** permission interceptor */
public interface PermissionInterceptor {

    /**
     * RequestPermission is intercepted. Custom requests are based on business scenarios
     *
     * @param context Context.
     * @param permissionList PermissionList.
     * @param callBack The requested result callback
     */
    void onRequestPermission(
            @NonNull Context context, @NonNull List<String> permissionList, @NonNull CallBack callBack);

    /**
     * The interceptor reports its outcome through this callback. onCancel defaults to doing
     * nothing, so only onConfirm must be implemented.
     */
    interface CallBack {
        /**
         * Agree to the application permission
         */
        void onConfirm();
        /**
         * No application permission
         */
        default void onCancel() {}
    }
}
