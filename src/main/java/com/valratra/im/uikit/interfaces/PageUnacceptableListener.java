package com.valratra.im.uikit.interfaces;

/**
 * Held by FeatureConfig; the kit calls nothing on it yet.
 */
public interface PageUnacceptableListener {
}
