/*
 * Base fragment of the kit's screens. It gives subclasses a permission request with a single
 * callback and a back-press hook. requestPermission confirms at once when everything is granted;
 * otherwise it hands off to the configured interceptor or launches the system request. The system
 * result comes back through a launcher registered at construction, which reads the one pending
 * callback.
 */
package com.valratra.im.uikit.base;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valratra.im.uikit.config.ConfigCenter;
import com.valratra.im.uikit.interfaces.PermissionInterceptor;
import com.valratra.im.uikit.internal.utils.PermissionUtil;

import java.util.Arrays;

/**
 * Fragment that asks for runtime permissions, through the configured PermissionInterceptor when
 * one is set, otherwise through the system.
 */
public abstract class PermissionFragment extends Fragment {
    private PermissionInterceptor.CallBack mPendingCallBack;
    /**
     * Registered in a field initializer, so it exists before the fragment is created, as the
     * activity result API requires.
     */
    private final ActivityResultLauncher<String[]> mPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                PermissionInterceptor.CallBack callBack = mPendingCallBack;
                // Cleared before the callback runs, so a later result cannot fire the same
                // callback twice.
                mPendingCallBack = null;
                if (callBack == null) {
                    return;
                }
                // One denied permission cancels the whole request; for example {CAMERA=true,
                // RECORD_AUDIO=false} calls onCancel.
                if (result.containsValue(false)) {
                    callBack.onCancel();
                } else {
                    callBack.onConfirm();
                }
            });

    /**
     * Runs the callback at once when every permission is granted. Otherwise the interceptor, or
     * else the system dialog, decides; the system path confirms only on a full grant.
     */
    protected void requestPermission(@NonNull String[] permissions, @NonNull PermissionInterceptor.CallBack callBack) {
        if (PermissionUtil.hasPermissions(requireContext(), permissions)) {
            callBack.onConfirm();
            return;
        }
        PermissionInterceptor interceptor = ConfigCenter.getFeatureConfig().getPermissionInterceptor();
        if (interceptor != null) {
            interceptor.onRequestPermission(requireContext(), Arrays.asList(permissions), callBack);
            return;
        }
        // Only one callback is held; a second request before the first result replaces it.
        mPendingCallBack = callBack;
        mPermissionLauncher.launch(permissions);
    }

    protected void finishActivity() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * @return true when the back press is not consumed and the host may close
     */
    public boolean onBackPressed() {
        return true;
    }
}
