/*
 * Three calls without arguments; any picked result comes back another way.
 */
package com.valratra.im.uikit.internal.interfaces;

/**
 * Opens the media pickers of the input panel's "+" actions.
 */
public interface IMediaHandler {
    void openAlum();

    void openCamera();

    void openFile();
}
