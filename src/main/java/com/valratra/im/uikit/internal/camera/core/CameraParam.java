package com.valratra.im.uikit.internal.camera.core;

/** The live state of a {@link CameraView}. */
public class CameraParam {
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_PHOTO = 2;
    public static final int LIGHT_OFF = 0;
    public static final int LIGHT_ON = 1;

    /** Whether the front lens is in use. */
    public boolean faceFront;
    /** Flash: {@link #LIGHT_OFF} or {@link #LIGHT_ON}. */
    public int lightState;
    /** Mode: {@link #TYPE_VIDEO} or {@link #TYPE_PHOTO}. */
    public int type;
}
