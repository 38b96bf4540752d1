/*
 * Wraps a USB camera helper to read and write image controls, and builds the preview and capture
 * size lists used by the inherited size-selection logic. Every control getter and setter first
 * checks that the camera is open. While it is closed, getters return 0 (false for auto white
 * balance, -1 for the exposure mode) and setters do nothing. prepare builds both lists from the
 * helper's supported preview sizes, and the preview list is a filtered subset of the capture list.
 * applyResolution sends the currently selected preview width and height back to the helper.
 */
package com.lanreno.camera.capture;

import com.jiangdg.usbcamera.UVCCameraHelper;
import com.serenegiant.usb.Size;

import java.util.ArrayList;
import java.util.List;

public class UvcCameraController extends AbstractCameraSizes {

    /**
     * Set once by the constructor, and every method reaches the camera through it, so a null
     * helper makes each call throw.
     */
    private UVCCameraHelper mCameraHelper = null;

    public UvcCameraController(UVCCameraHelper cameraHelper) {
        mCameraHelper = cameraHelper;
    }

    /**
     * Fills both size lists, then picks a default capture size only when none is set yet, meaning
     * the width or height is still 0. A preview index of 1 calls selectCapture2M; any other index
     * calls selectCapture5M. An empty helper list still reaches this choice with empty lists.
     */
    public void prepare() {
        mPreviewList = getSupportedPreviewSizes();
        mCaptureList = getSupportedCaptureSizes();
        if (mCaptureWidth == 0 || mCaptureHeight == 0) {
            if (getPreviewSizeIndex() == 1) {
                selectCapture2M();
            } else {
                selectCapture5M();
            }
        }
    }

    /**
     * Each control pairs a getter and a setter that pass the same control code to the helper. The
     * getter returns 0 while the camera is closed, so a 0 reading can't be told apart from a
     * closed camera.
     */
    public int getBrightness() {
        if (mCameraHelper.isCameraOpened()) {
            return mCameraHelper.getModelValue(-2147483647);
        }
        return 0;
    }

    public void setBrightness(int brightness) {
        if (mCameraHelper.isCameraOpened()) {
            mCameraHelper.setModelValue(-2147483647, brightness);
        }
    }

    public int getContrast() {
        if (mCameraHelper.isCameraOpened()) {
            return mCameraHelper.getModelValue(-2147483646);
        }
        return 0;
    }

    public void setContrast(int contrast) {
        if (mCameraHelper.isCameraOpened()) {
            mCameraHelper.setModelValue(-2147483646, contrast);
        }
    }

    public int getSaturation() {
        if (mCameraHelper.isCameraOpened()) {
            return mCameraHelper.getModelValue(-2147483640);
        }
        return 0;
    }

    public void setSaturation(int saturation) {
        if (mCameraHelper.isCameraOpened()) {
            mCameraHelper.setModelValue(-2147483640, saturation);
        }
    }

    public int getHue() {
        if (mCameraHelper.isCameraOpened()) {
            return mCameraHelper.getModelValue(-2147483644);
        }
        return 0;
    }

    public void setHue(int hue) {
        if (mCameraHelper.isCameraOpened()) {
            mCameraHelper.setModelValue(-2147483644, hue);
        }
    }

    public int getGamma() {
        if (mCameraHelper.isCameraOpened()) {
            return mCameraHelper.getModelValue(-2147483616);
        }
        return 0;
    }

    public void setGamma(int gamma) {
        if (mCameraHelper.isCameraOpened()) {
            mCameraHelper.setModelValue(-2147483616, gamma);
        }
    }

    public int getSharpness() {
        if (mCameraHelper.isCameraOpened()) {
            return mCameraHelper.getModelValue(-2147483632);
        }
        return 0;
    }

    public void setSharpness(int sharpness) {
        if (mCameraHelper.isCameraOpened()) {
            mCameraHelper.setModelValue(-2147483632, sharpness);
        }
    }

    public int getGain() {
        if (mCameraHelper.isCameraOpened()) {
            return mCameraHelper.getModelValue(-2147483136);
        }
        return 0;
    }

    public void setGain(int gain) {
        if (mCameraHelper.isCameraOpened()) {
            mCameraHelper.setModelValue(-2147483136, gain);
        }
    }

    public void setWhiteBalance(int value) {
        if (mCameraHelper.isCameraOpened()) {
            mCameraHelper.setModelValue(-2147483584, value);
        }
    }

    public int getWhiteBalance() {
        if (mCameraHelper.isCameraOpened()) {
            return mCameraHelper.getModelValue(-2147483584);
        }
        return 0;
    }

    /**
     * Returns true only when the helper reports exactly 1 for this code; a closed camera gives
     * false.
     */
    public boolean isAutoWhiteBalance() {
        if (mCameraHelper.isCameraOpened()) {
            return mCameraHelper.getModelValue(-2147479552) == 1;
        }
        return false;
    }

    public void setAutoWhiteBalance(boolean autoWhiteBalance) {
        if (mCameraHelper.isCameraOpened()) {
            // Writes 1 or 0 so that isAutoWhiteBalance, which tests for 1, reads back the same
            // state.
            mCameraHelper.setModelValue(-2147479552, autoWhiteBalance ? 1 : 0);
        }
    }

    public void setExposure(int progress) {
        if (mCameraHelper.isCameraOpened()) {
            mCameraHelper.setModelValue(8, progress);
        }
    }

    public int getExposure() {
        if (mCameraHelper.isCameraOpened()) {
            return mCameraHelper.getModelValue(8);
        }
        return 0;
    }

    public boolean isAutoExposure() {
        // Compares the mode with 8, the value setAutoExposure writes for true. Any other mode,
        // including the -1 returned while the camera is closed, counts as not automatic.
        return getAutoExposureMode() == 8;
    }

    public void setAutoExposure(boolean autoExposure) {
        if (autoExposure) {
            setAutoExposureMode(8);
        } else {
            // Writing mode 1 makes a later isAutoExposure return false, because it tests for 8
            // only.
            setAutoExposureMode(1);
        }
    }

    public int getAutoExposureMode() {
        if (mCameraHelper.isCameraOpened()) {
            return mCameraHelper.getModelValue(2);
        }
        // Returns -1 rather than 0 while the camera is closed.
        return -1;
    }

    /**
     * Private, so the mode can only be changed through setAutoExposure's two values.
     */
    private void setAutoExposureMode(int mode) {
        if (mCameraHelper.isCameraOpened()) {
            mCameraHelper.setModelValue(2, mode);
        }
    }

    public void applyResolution() {
        // Unlike the control methods, this call does not check whether the camera is open. It
        // passes the inherited preview width and height as they stand.
        mCameraHelper.updateResolution(mPreviewWidth, mPreviewHeight);
    }

    /**
     * Whitelist of preview sizes. The order of these entries does not affect the output order,
     * which follows the capture list.
     */
    private static final int[][] FilterPreviewArray = {
            {1280, 720},
            {1280, 960},
            {640, 480},
    };
    /**
     * Keeps each capture size that matches a whitelist entry, in the capture list's order; the
     * inner break stops at the first match. For example, capture sizes 1920x1080, 640x480 and
     * 1280x720 give 640x480 then 1280x720. Duplicate sizes reported by the helper stay duplicated.
     */
    @Override
    protected List<CameraSize> getSupportedPreviewSizes() {
        List<CameraSize> allSizes = getSupportedCaptureSizes();
        List<CameraSize> list = new ArrayList<>();

        for (CameraSize size: allSizes) {
            for (int[] allSize : FilterPreviewArray) {
                int width = allSize[0];
                int height = allSize[1];
                if (size.width == width && size.height == height) {
                    list.add(new CameraSize(width, height));
                    break;
                }
            }
        }

        return list;
    }

    /**
     * Copies the helper's preview sizes into new CameraSize objects and skips null entries. A null
     * or empty helper list yields an empty, mutable list.
     */
    @Override
    protected List<CameraSize> getSupportedCaptureSizes() {
        List<Size> uvcSizes = mCameraHelper.getSupportedPreviewSizes();
        List<CameraSize> list = new ArrayList<>();

        if (uvcSizes == null || uvcSizes.size() == 0) {
            return list;
        }

        list = new ArrayList<>();
        for (Size size : uvcSizes) {
            if (size != null) {
                list.add(new CameraSize(size.width, size.height));
            }
        }
        return list;
    }
}
