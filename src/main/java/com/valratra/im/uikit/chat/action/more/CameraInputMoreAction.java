/*
 * Describes the camera entry in the extended input panel, taking the title from the rc_camera
 * string and the drawable from rc_icon_camera. Each is resolved against the passed context on
 * every call, and no state is stored.
 */
package com.valratra.im.uikit.chat.action.more;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.valratra.im.uikit.R;
import com.valratra.im.uikit.interfaces.InputMoreAction;

public class CameraInputMoreAction implements InputMoreAction {

    @Override
    public String obtainTitle(@NonNull Context context) {
        return context.getString(R.string.rc_camera);
    }

    @Override
    public Drawable obtainDrawable(@NonNull Context context) {
        return ResourcesCompat.getDrawable(context.getResources(), R.drawable.rc_icon_camera, null);
    }

}
