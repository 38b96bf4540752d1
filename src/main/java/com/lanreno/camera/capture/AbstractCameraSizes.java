/*
 * Holds the chosen preview and capture resolutions and picks them from two size lists using a
 * fixed table of known resolutions. A preview mode is chosen by mapping each listed size to a mode
 * code and taking the first match. Capture sizes are first filtered to the preview's exact aspect
 * ratio, then matched by a megapixel count from a lookup table. Each select method writes the
 * width and height fields that the getters return, so a capture selection depends on the preview
 * size set before it. Both lists are iterated directly, so they must be filled before any lookup
 * runs.
 */
package com.lanreno.camera.capture;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractCameraSizes {

    /**
     * Both lists start null and are never assigned in this class; getPreviewSizeIndices, the
     * preview selectors and the capture selectors iterate them and throw NullPointerException
     * while they are still null.
     */
    protected List<CameraSize> mPreviewList = null;
    protected List<CameraSize> mCaptureList = null;
    protected int mPreviewWidth, mPreviewHeight;
    protected int mCaptureWidth, mCaptureHeight;

    protected abstract List<CameraSize> getSupportedPreviewSizes();
    protected abstract List<CameraSize> getSupportedCaptureSizes();

    /**
     * Stores the values without checking them against mPreviewList; for a pair outside the known
     * table, getPreviewSizeIndex then returns -1.
     */
    public void setPreviewSize(int width, int height) {
        mPreviewWidth = width;
        mPreviewHeight = height;
    }

    public int getPreviewWidth() {
        return mPreviewWidth;
    }

    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    public int getCaptureWidth() {
        return mCaptureWidth;
    }

    public int getCaptureHeight() {
        return mCaptureHeight;
    }

    public int getPreviewSizeIndex() {
        return previewSizeIndex(mPreviewWidth, mPreviewHeight);
    }

    /**
     * Gives one code per preview list element, in list order. Both 1024x768 and 1280x960 give
     * PREVIEW_SIZE_4X3 and unknown sizes give -1, so codes can repeat.
     */
    public List<Integer> getPreviewSizeIndices() {
        List<Integer> indices = new ArrayList<>();
        for (CameraSize size : mPreviewList) {
            indices.add(previewSizeIndex(size.width, size.height));
        }
        return indices;
    }

    public void selectPreview16x9() {
        CameraSize size = findPreviewSize(CameraSize.PREVIEW_SIZE_16X9);
        mPreviewWidth = size.width;
        mPreviewHeight = size.height;
    }

    public void selectPreview4x3() {
        CameraSize size = findPreviewSize(CameraSize.PREVIEW_SIZE_4X3);
        mPreviewWidth = size.width;
        mPreviewHeight = size.height;
    }

    public void selectPreview4x3Hs() {
        CameraSize size = findPreviewSize(CameraSize.PREVIEW_SIZE_4X3HS);
        mPreviewWidth = size.width;
        mPreviewHeight = size.height;
    }

    public CameraSize getPreview16x9Size() {
        return findPreviewSize(CameraSize.PREVIEW_SIZE_16X9);
    }

    public CameraSize getPreview4x3Size() {
        return findPreviewSize(CameraSize.PREVIEW_SIZE_4X3);
    }

    public CameraSize getPreview4x3HsSize() {
        return findPreviewSize(CameraSize.PREVIEW_SIZE_4X3HS);
    }

    /**
     * Before any capture size is chosen the pair is 0x0, which falls to the default branch of
     * megapixelsOf and reports 1.
     */
    public int getCaptureMegapixels() {
        return megapixelsOf(mCaptureWidth, mCaptureHeight);
    }

    public List<CameraSize> getCaptureSizesMatchingPreviewRatio() {
        List<CameraSize> sizes = new ArrayList<>();
        // Ratios are compared as exact floats: 1280x720 and 1920x1080 both divide to the same
        // float for 16/9 and match, while a size one pixel off does not. A zero preview height
        // makes the ratio infinite or NaN.
        float previewRatio = (float) mPreviewWidth / (float) mPreviewHeight;
        for (CameraSize size : mCaptureList) {
            float captureRatio = (float) size.width / (float) size.height;
            if (captureRatio == previewRatio) {
                sizes.add(size);
            }
        }
        return sizes;
    }

    public void selectCapture1M() {
        CameraSize size = findCaptureSize(CameraSize.CAPTURED_PICTURE_SIZE_1M);
        mCaptureWidth = size.width;
        mCaptureHeight = size.height;
    }

    public void selectCapture2M() {
        CameraSize size = findCaptureSize(CameraSize.CAPTURED_PICTURE_SIZE_2M);
        mCaptureWidth = size.width;
        mCaptureHeight = size.height;
    }

    public void selectCapture3M() {
        CameraSize size = findCaptureSize(CameraSize.CAPTURED_PICTURE_SIZE_3M);
        mCaptureWidth = size.width;
        mCaptureHeight = size.height;
    }

    public void selectCapture5M() {
        CameraSize size = findCaptureSize(CameraSize.CAPTURED_PICTURE_SIZE_5M);
        mCaptureWidth = size.width;
        mCaptureHeight = size.height;
    }

    /**
     * Returns the first listed size whose mode code equals matchMode, otherwise element 0. For
     * example, selectPreview16x9 on a list without 1280x720 falls back to the first size, and an
     * empty list throws IndexOutOfBoundsException.
     */
    private CameraSize findPreviewSize(int matchMode) {
        for (CameraSize size : mPreviewList) {
            if (matchMode == previewSizeIndex(size.width, size.height)) {
                return size;
            }
        }
        return mPreviewList.get(0);
    }

    private CameraSize findCaptureSize(int pixels) {
        // Example with a 1280x720 preview and a capture list of 1280x720 and 1920x1080: a 2M
        // request returns 1920x1080, and a 5M request finds nothing and falls back to 1280x720. If
        // no capture size shares the preview ratio, get(0) throws IndexOutOfBoundsException.
        List<CameraSize> list = new ArrayList<>(getCaptureSizesMatchingPreviewRatio());
        for (CameraSize size : list) {
            int megapixels = megapixelsOf(size.width, size.height);
            if(pixels== megapixels ) {
                return size;
            }
        }
        return list.get(0);
    }

    private int previewSizeIndex(int width, int height) {
        if ((width == 1024 && height == 768) || (width == 1280 && height == 960)) {
            return CameraSize.PREVIEW_SIZE_4X3;
        } else if (width == 1280 && height == 720) {
            return CameraSize.PREVIEW_SIZE_16X9;
        } else if (width == 640 && height == 480) {
            return CameraSize.PREVIEW_SIZE_4X3HS;
        }
        // Any other pair gets -1, which matches none of the mode constants.
        return -1;
    }

    /**
     * Sizes not in the table count as 1, so a 1M request can return an unlisted size that appears
     * earlier in the filtered list.
     */
    public int megapixelsOf(int width, int height) {
        int megaPixels;
        if (width == 1024 && height == 768) {
            megaPixels = 1;
        } else if (width == 1280 && height == 960) {
            megaPixels = 1;
        } else if (width == 1280 && height == 720) {
            megaPixels = 1;
        } else if (width == 1920 && height == 1080) {
            megaPixels = 2;
        } else if (width == 1600 && height == 1200) {
            megaPixels = 2;
        } else if (width == 2048 && height == 1536) {
            megaPixels = 3;
        } else if (width == 2592 && height == 1944) {
            megaPixels = 5;
        } else {
            megaPixels = 1;
        }
        return megaPixels;
    }
}
