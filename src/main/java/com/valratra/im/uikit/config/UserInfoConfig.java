/*
 * Empty settings holder whose package-private constructor keeps its creation inside the config
 * package.
 */
package com.valratra.im.uikit.config;

/**
 * Holder for user-info settings, created once by ConfigCenter. The cache limits themselves live
 * in FeatureConfig.
 */
public class UserInfoConfig {

    UserInfoConfig() {
    }
}
