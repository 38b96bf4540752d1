/*
 * Builds the preview and capture size lists for one native camera handle and wraps the native
 * image-control calls for it. The constructor fills two fixed tables of wanted sizes, then init
 * reads the device's reported resolutions, drops zero and duplicate entries, sorts them, and keeps
 * only table sizes the device reports, in table order. It then falls back to the first preview
 * size if the stored one isn't reported, and sets the capture size to the widest reported size
 * with the same aspect ratio. The remaining getters and setters pass mCameraId straight to the
 * matching native call.
 */
package com.lanreno.camera.capture;

import com.lanreno.Android.UVCamera;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UsbCameraManager extends AbstractCameraSizes {
    /**
     * Wanted sizes in preference order; a size is offered only if the device reports it exactly.
     */
    private int[][] FilterCaptureArray;
    private int[][] FilterPreviewArray;

    private long mCameraId = 0;
    /**
     * mActualPictureSize keeps every nonzero reported size in device order, duplicates included;
     * mValidPicSize is the deduplicated, sorted copy that the filters read.
     */
    private List<CameraSize> mActualPictureSize;
    private List<CameraSize> mValidPicSize;

    public UsbCameraManager(long id) {
        FilterCaptureArray = new int[][] {
                { 2592, 1944 },
                { 2048, 1536 },
                { 1600, 1200 },
                { 1920, 1080 },
                { 1280, 960 },
                { 1280, 720 },
        };

        FilterPreviewArray = new int[][] {
                { 1280, 720 },
                { 1280, 960 },
                { 640, 480 },
        };

        mCameraId = id;
        init();
    }

    private void init() {
        mPreviewList = new ArrayList<>();
        mCaptureList = new ArrayList<>();
        int cnt = UVCamera.UVCam_getBinningCount(mCameraId);
        // With no reported sizes both lists stay empty and the capture size is left as it was.
        if (cnt <= 0) return;

        // Get supported preview and capture resolution
        int[] w = new int[cnt];
        int[] h = new int[cnt];
        UVCamera.UVCam_getBinningList(mCameraId, w, h);

        buildPictureSizes(w, h);
        mPreviewList.addAll(getSupportedPreviewSizes());
        mCaptureList.addAll(getSupportedCaptureSizes());

        // Fall back to the first preview size, then derive the capture size
        if(indexOfActualSize(mPreviewWidth, mPreviewHeight) == -1 && !mPreviewList.isEmpty()) {
            mPreviewWidth = mPreviewList.get(0).width;
            mPreviewHeight = mPreviewList.get(0).height;
        }

        // Runs after the fallback so it uses a valid preview size; e.g. a 1280x720 preview picks
        // the widest reported 16:9 size, such as 1920x1080.
        CameraSize size = findClosestSize(mPreviewWidth, mPreviewHeight);
        mCaptureWidth = size.width;
        mCaptureHeight = size.height;
    }

    private void buildPictureSizes(int[] w, int[] h) {
        mActualPictureSize = new ArrayList<>();
        mValidPicSize = new ArrayList<>();
        for (int i = 0; i < w.length; i++) {
            if (w[i] == 0 || h[i] == 0) continue;
            mActualPictureSize.add(new CameraSize(w[i], h[i]));
        }

        for (int i = 0; i < mActualPictureSize.size(); i++) {
            int x = mActualPictureSize.get(i).width;
            int y = mActualPictureSize.get(i).height;
            boolean isDuplicate = false;
            // Linear scan that keeps only the first occurrence of each size, in device order.
            for (int j = 0; j < mValidPicSize.size(); j++) {
                int tempX = mValidPicSize.get(j).width;
                int tempY = mValidPicSize.get(j).height;
                if ((tempX == x) && (tempY == y))
                    isDuplicate = true;
            }

            if(!isDuplicate)
                mValidPicSize.add(new CameraSize(x, y));
        }

        // Sort
        for (int i = 1; i < mValidPicSize.size(); i++) {
            // Insertion sort that moves an entry ahead while it is wider or taller than the one
            // before, giving largest-first order; e.g. [640x480, 1280x720] becomes [1280x720,
            // 640x480].
            CameraSize temp = mValidPicSize.get(i);
            int j = i - 1;
            for (; j >= 0; j--) {
                CameraSize compare = mValidPicSize.get(j);
                if (temp.width > compare.width || temp.height > compare.height) {
                    mValidPicSize.set(j + 1, compare);
                    mValidPicSize.set(j, temp);
                } else {
                    break;
                }
            }
        }
    }

    @Override
    protected List<CameraSize> getSupportedPreviewSizes() {
        List<CameraSize> list = new ArrayList<>();
        // Result follows table order and each table entry adds at most one size, so index 0 is
        // 1280x720 whenever the device reports it.
        for(int w = 0; w < FilterPreviewArray.length; w ++) {
            int preWidth = FilterPreviewArray[w][0];
            int preHeight = FilterPreviewArray[w][1];
            Iterator<CameraSize> iterator = mValidPicSize.iterator();
            while(true) {
                if(!iterator.hasNext()) break;
                CameraSize size = iterator.next();
                if(size.width == preWidth && size.height == preHeight){
                    list.add(new CameraSize(preWidth, preHeight));
                    break;
                }
            }
        }
        return list;
    }

    @Override
    protected List<CameraSize> getSupportedCaptureSizes() {
        List<CameraSize> list = new ArrayList<>();
        // Result follows table order; the matching object from mValidPicSize is added, not a copy.
        for (int[] aFilterCaptureArray : FilterCaptureArray)
            for (int i = 0; i < mValidPicSize.size(); i++) {
                if (mValidPicSize.get(i).width == aFilterCaptureArray[0] &&
                        mValidPicSize.get(i).height == aFilterCaptureArray[1]) {
                    list.add(mValidPicSize.get(i));
                    break;
                }
            }

        return list;
    }

    /**
     * Returns the first exact match in the unfiltered list, or -1 when absent.
     */
    private int indexOfActualSize(int w, int h) {
        int index = -1;
        for(int i = 0; i < mActualPictureSize.size(); i++) {
            if ((mActualPictureSize.get(i).width == w) && (mActualPictureSize.get(i).height == h)) {
                index = i;
                break;
            }
        }

        return index;
    }

    //find the largest picture size with the same aspect ratio
    private CameraSize findClosestSize(int width, int height) {
        int index = findClosestSizeIndex(width, height);
        return new CameraSize(mActualPictureSize.get(index).width, mActualPictureSize.get(index).height);
    }

    private int findClosestSizeIndex(int width, int height) {
        // Ratios are compared as floats for equality; 1280/720 and 1920/1080 give the same float
        // and match, while with no equal ratio index stays 0, the first reported size.
        float currentRatio = ((float)width / height);
        int index = 0;
        int currentWidth = 0;
        for(int i = 0; i < mActualPictureSize.size(); i++) {
            float thisRatio = ((float)mActualPictureSize.get(i).width / mActualPictureSize.get(i).height);
            if (thisRatio == currentRatio) {
                if (mActualPictureSize.get(i).width > currentWidth) {
                    index = i;
                    currentWidth = mActualPictureSize.get(i).width;
                }
            }
        }

        return index;
    }

    // Hue
    public int getHue() {
        return UVCamera.UVCam_getHue(mCameraId);
    }

    public void setHue(int value) {
        UVCamera.UVCam_setHue(mCameraId, value);
    }

    /**
     * Fills the caller's arrays with the range and default instead of returning them; the other
     * Range methods below work the same way.
     */
    public void getHueRange(int[] range, int[] defaultValue) {
        UVCamera.UVCam_getHueRange(mCameraId, range, defaultValue);
    }

    // Gamma
    public void getGammaRange(int[] range, int[] defaultValue) {
        UVCamera.UVCam_getGammaRange(mCameraId, range, defaultValue);
    }

    public int getGamma() {
        return UVCamera.UVCam_getGamma(mCameraId);
    }

    public void setGamma(int value) {
        UVCamera.UVCam_setGamma(mCameraId, value);
    }

    // Saturation
    public void getSaturationRange(int[] range, int[] defaultValue) {
        UVCamera.UVCam_getSaturationRange(mCameraId, range, defaultValue);
    }

    public int getSaturation() {
        return UVCamera.UVCam_getSaturation(mCameraId);
    }

    public void setSaturation(int value) {
        UVCamera.UVCam_setSaturation(mCameraId, value);
    }

    // Brightness
    public void getBrightnessRange(int[] range, int[] defaultValue) {
        UVCamera.UVCam_getBrightnessRange(mCameraId, range, defaultValue);
    }

    public int getBrightness() {
        return UVCamera.UVCam_getBrightness(mCameraId);
    }

    public void setBrightness(int level) {
        UVCamera.UVCam_setBrightness(mCameraId, level);
    }

    // Contrast
    public void getContrastRange(int[] range, int[] defaultValue) {
        UVCamera.UVCam_getContrastRange(mCameraId, range, defaultValue);
    }

    public int getContrast() {
        return UVCamera.UVCam_getContrast(mCameraId);
    }

    public void setContrast(int level) {
        UVCamera.UVCam_setContrast(mCameraId, level);
    }

    // Gain
    public void getGainRange(int[] range, int[] defaultValue) {
        UVCamera.UVCam_getGainRange(mCameraId, range, defaultValue);
    }

    public int getGain() {
        return UVCamera.UVCam_getGain(mCameraId);
    }

    public void setGain(int level) {
        UVCamera.UVCam_setGain(mCameraId, level);
    }

    // Sharpness
    public void getSharpnessRange(int[] range, int[] defaultValue) {
        UVCamera.UVCam_getSharpnessRange(mCameraId, range, defaultValue);
    }

    public int getSharpness() {
        return UVCamera.UVCam_getSharpness(mCameraId);
    }

    public void setSharpness(int level) {
        UVCamera.UVCam_setSharpness(mCameraId, level);
    }

    // Auto exposure
    public boolean isAutoExposure() {
        return UVCamera.UVCam_queryAutoExposure(mCameraId);
    }

    public void setAutoExposure(boolean enable) {
        UVCamera.UVCam_setExposureAuto(mCameraId, enable);
    }

    public void getExposureRange(int[] range, int[] value) {
        UVCamera.UVCam_getExposureRange(mCameraId, range, value);
    }

    public int getExposure() {
        return UVCamera.UVCam_getExposure(mCameraId);
    }

    public void setExposure(int level) {
        UVCamera.UVCam_setExposure(mCameraId, level);
    }

    // White balance
    public boolean isAutoWhiteBalance() {
        return UVCamera.UVCam_getAutoWhiteBalance(mCameraId);
    }

    public void setAutoWhiteBalance(boolean enable) {
        UVCamera.UVCam_setWhiteBalance(mCameraId, enable);
    }

    public void getWBRange(int[] range, int[] value) {
        UVCamera.UVCam_getWBRange(mCameraId, range, value);
    }

    public int getWB() {
        return UVCamera.UVCam_getWB(mCameraId);
    }

    public void setWB(int temperature) {
        UVCamera.UVCam_setWB(mCameraId, temperature);
    }

    /**
     * Flip and mirror are set on the device; UsbCamera's rotateBitmap applies its own orientation
     * separately on decoded frames.
     */
    public void setFlip(boolean enable) {
        UVCamera.UVCam_setFlip(mCameraId, enable);
    }

    public void setMirror(boolean enable) {
        UVCamera.UVCam_setMirror(mCameraId, enable);
    }
}
