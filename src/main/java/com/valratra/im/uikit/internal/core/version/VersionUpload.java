/*
 * Returns a fixed version string, so each call gives the same literal.
 */
package com.valratra.im.uikit.internal.core.version;

public class VersionUpload {
    public static String getVersion() {
        return "1.0.0";
    }
}
