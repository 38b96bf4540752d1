/*
 * Callbacks for preview start and stop, and for switching among three preview modes.
 */
package com.lanreno.camera.capture;

public interface CameraSizeListener {
    void onPreviewStart();
    void onPreviewStop();
    void selectPreview16x9();
    void selectPreview4x3();
    void selectPreview4x3Hs();
}
