/*
 * Adapts the shared native camera library to the CameraDevice2 interface. The constructor fetches
 * the library singleton and makes camera index 0 active, and connect initializes it. Preview,
 * capture and parameter calls are forwarded to the library, with the preview methods calling the
 * superclass first.
 */
package com.lanreno.camera.touptek;

import com.lanreno.camera.CameraDevice2;
import com.lanreno.camera.CameraParam;

public class TouptekCamera extends CameraDevice2 {

    protected byte[][] mDoubleBuffers;
    protected boolean mIsRun;
    protected Thread mGetDataThread;
    protected Object mLockObject = new Object();
    protected Thread mParseDataTread;
    protected int mPreviewWidth = 1280;
    protected int mPreviewHeight = 720;
    private String mRecordVideoPath = null;
    private String mName;
    private int mIndex;
    /**
     * Static, so every instance shares and overwrites the same library reference.
     */
    public static TpLib mLib;
    public TouptekCamera() {
        super("Touptek", "", 0);

        mLib = TpLib.getInstance();
        mLib.ChangeActiveCamera(0);
    }

    public boolean connect() {
        // A native result of 0 means success; any other code returns false.
        return mLib.InitCamera() == 0;
    }

    @Override
    public void setPreviewCallBack(PreviewCallback previewCallBack) {
        super.setPreviewCallBack(previewCallBack);
        mLib.setPreviewCallBack(previewCallBack);
    }

    @Override
    public void startPreview() {
        super.startPreview();
        // Restarts the native camera that stopPreview paused.
        mLib.RestartCamera();
    }

    @Override
    public void stopPreview() {
        super.stopPreview();
        mLib.PauseCamera();
    }

    @Override
    public void captureBitmap(BitmapCallback callback) {
        // Only arms the library; the bitmap is built from the next frame the library delivers.
        mLib.Capture(callback);
    }

    @Override
    public void setParameter(float value, CameraParam parameter) {
        // The float value is truncated toward zero, so 12.9 is sent as 12.
        mLib.SetValue(Integer.valueOf(parameter.getId()), (int) value);
    }

}
