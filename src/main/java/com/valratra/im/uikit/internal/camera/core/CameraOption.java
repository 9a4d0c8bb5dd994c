package com.valratra.im.uikit.internal.camera.core;

import java.io.Serializable;

/**
 * Settings a camera screen starts with: mode type (1 video, 2 photo), flash state (0 off, 1 on),
 * front or back lens, and whether frames are analysed.
 */
public class CameraOption implements Serializable {

    private final int type;
    private final int lightState;
    private final boolean faceFront;
    private final boolean analysisImg;

    private CameraOption(Builder builder) {
        type = builder.type;
        lightState = builder.lightState;
        faceFront = builder.faceFront;
        analysisImg = builder.analysisImg;
    }

    public int getType() {
        return type;
    }

    public int getLightState() {
        return lightState;
    }

    public boolean isFaceFront() {
        return faceFront;
    }

    public boolean isAnalysisImg() {
        return analysisImg;
    }

    public static class Builder {
        private int type;
        private int lightState;
        private boolean faceFront;
        private boolean analysisImg;

        /**
         * @param modes the modes offered, as bits: 1 video, 2 photo (3 both). The type starts as
         *              photo when offered, else video.
         */
        public Builder(int modes) {
            type = (modes & CameraParam.TYPE_PHOTO) != 0 ? CameraParam.TYPE_PHOTO : CameraParam.TYPE_VIDEO;
        }

        public Builder type(int type) {
            this.type = type;
            return this;
        }

        public Builder lightState(int lightState) {
            this.lightState = lightState;
            return this;
        }

        public Builder faceFront(boolean faceFront) {
            this.faceFront = faceFront;
            return this;
        }

        public Builder analysisImg(boolean analysisImg) {
            this.analysisImg = analysisImg;
            return this;
        }

        public CameraOption build() {
            return new CameraOption(this);
        }
    }
}
