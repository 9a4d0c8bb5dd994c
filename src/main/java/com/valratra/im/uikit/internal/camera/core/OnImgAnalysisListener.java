package com.valratra.im.uikit.internal.camera.core;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageProxy;

/**
 * 图像识别处理器
 */
public interface OnImgAnalysisListener {
    /**
     * 接收到图片数据
     *
     * @param imageProxy 图片
     * @param delay      图片分析时长
     */
    void onImageAnalysis(@NonNull ImageProxy imageProxy, long delay);
}
