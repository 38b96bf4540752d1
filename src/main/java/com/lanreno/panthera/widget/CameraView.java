/*
 * Wraps the legacy android.hardware.Camera API in a TextureView that shows the preview, configures
 * the camera and streams YV12 frames to a PreviewCallback listener. openCamera stores the
 * requested size and starts at once if the surface texture exists; otherwise
 * onSurfaceTextureAvailable starts it later. Both routes run startPreview and then
 * applyParameters. applyParameters picks a supported preview size, fits the view's aspect ratio,
 * rotates the display, queues three frame buffers and restarts the preview. The camera is released
 * by closeCamera or when the surface is destroyed.
 */
package com.lanreno.panthera.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.lanreno.common.toast.LogUtils;

import java.io.IOException;
import java.util.List;

/**
 * The camera preview that controls the Android camera.
 *
 */
public class CameraView extends AutoFitTextureView implements TextureView.SurfaceTextureListener{

    /**
     * Holds the requested preview size on input; after applyParameters runs it holds the size the
     * camera actually uses.
     */
    private int mHeight;
    private int mWidth;

    /** Camera resolutions. */
    private List<Camera.Size> mCameraSizes = null;

    /**
     * Set by openCamera so that onSurfaceTextureAvailable knows to start the preview when the
     * texture arrives later; cleared only when closeCamera releases an open camera.
     */
    private boolean ifOpenCamera = false;

    private Camera mCamera = null;

    private PreviewCallback mOnPreviewCallback = null;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Can be called before the view is laid out: with no surface texture yet, the view registers
     * itself as listener and the preview starts from onSurfaceTextureAvailable.
     */
    public void openCamera(int width, int height){
        this.mWidth = width;
        this.mHeight = height;
        ifOpenCamera = true;
        if (this.isAvailable()) {
            startPreview(this.getSurfaceTexture());
        } else {
            setSurfaceTextureListener(this);
        }
    }

    /**
     * Stops the preview, detaches the frame callback and then releases the camera; with no open
     * camera it does nothing, and ifOpenCamera keeps its value.
     */
    public void closeCamera(){
        if(mCamera != null){
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
            ifOpenCamera = false;
        }
    }

    /**
     * Requires an open camera, because applyParameters reads mCamera; the requested size is
     * matched against the supported list and may be replaced by a larger one.
     */
    public void updateResolution(int width, int height){
        this.mWidth = width;
        this.mHeight = height;
        applyParameters();
    }

    /**
     * Needs applyParameters to have run once, since mCameraSizes is filled there; moves to a
     * supported size with more pixels than the current one, keeps the current size if none exists,
     * then reapplies.
     */
    public void updatePreviewSize(){
        Camera.Size calculated = findLargerSize(mCameraSizes, mWidth, mHeight);
        if (calculated != null) {
            mWidth = calculated.width;
            mHeight = calculated.height;
        }
        LogUtils.debug(this, "22Camera preview size is " + mWidth + "x" + mHeight);
        applyParameters();
    }

    public Camera getCamera(){
        return mCamera;
    }

    /**
     * Opens the default camera only on first use, so a repeated openCamera reuses it; an
     * IOException from attaching the texture is only printed, and the parameters are still
     * applied.
     */
    private void startPreview(SurfaceTexture surface) {
        if (mCamera == null) {
            mCamera = Camera.open();
        }
        try {
            mCamera.setPreviewTexture(surface);
        } catch (IOException e) {
            e.printStackTrace();
        }
        applyParameters();
    }

    /**
     * Must run with mCamera open; it rebuilds all parameters each time, so calling it again fully
     * applies a new size or rotation.
     */
    private void applyParameters() {

        // Get and configure updated camera parameters.
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setPreviewFormat(ImageFormat.YV12);
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
        parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);

        List<String> supportedModes = parameters.getSupportedFocusModes();
        // Prefers continuous picture focus, then continuous video, then single auto focus; if none
        // is supported the camera's current focus mode is kept.
        if (supportedModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (supportedModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        } else if (supportedModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        // chooseBestSize also refreshes mCameraSizes as a side effect.
        Camera.Size bestSize = chooseBestSize(parameters, mWidth, mHeight);
        mWidth = bestSize.width;
        mHeight = bestSize.height;

        //todo:修改预览方向
        if (getResources().getConfiguration().orientation == 2) {
            setAspectRatio(bestSize.width, bestSize.height);
        } else {
            setAspectRatio(bestSize.height, bestSize.width);
        }
        mCamera.setDisplayOrientation(getCameraRotationDegrees());
        // The preview is stopped before setParameters so a changed preview size can take effect,
        // and it is restarted only after the new buffers are queued.
        mCamera.stopPreview();
        mCamera.setParameters(parameters);

        // Clear any previously set preview callbacks.
        mCamera.setPreviewCallback(null);
        mCamera.setOneShotPreviewCallback(null);
        mCamera.setPreviewCallbackWithBuffer(null);

        // Pick a buffer size and alloc 3 buffers.
        int frameSize = bestSize.width * bestSize.height * 3 / 2;
        // YV12 uses 12 bits per pixel, so one frame needs width*height*3/2 bytes; for 640x480 that
        // is 460800 bytes per buffer.
        setupBufferCallback(mCamera, frameSize);
        mCamera.startPreview();

        // Listeners learn the final size only after the preview restarts, and again on every
        // reapply.
        if (mOnPreviewCallback != null) {
            mOnPreviewCallback.onPreviewSizeChosen(bestSize.width, bestSize.height);
        }
    }

    /**
     * Queues three buffers of bufferSize bytes and installs a callback that returns each filled
     * buffer to the queue, so frames cycle through those three arrays.
     */
    private void setupBufferCallback(Camera camera, int bufferSize) {
        byte[][] buffers = new byte[3][];
        for (byte[] b : buffers) {
            b = new byte[bufferSize];
            mCamera.addCallbackBuffer(b);
        }
        camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] bytes, Camera camera) {
                // The array is re-queued before the listener runs, so a later frame can overwrite
                // it; a listener that keeps the data past onFrame must copy it.
                mCamera.addCallbackBuffer(bytes);
                if (mOnPreviewCallback != null) {
                    mOnPreviewCallback.onFrame(bytes);
                }
            }
        });
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height){
        if(ifOpenCamera){
            startPreview(this.getSurfaceTexture());
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height){

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface){
        closeCamera();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface){

    }

    public List<Camera.Size> getSupportedPreviewSizes(){
        return mCameraSizes;
    }

    /**
     * Needs mCameraSizes from applyParameters; returns the exact supported entry for the current
     * size, else one with more pixels, or null when none has more.
     */
    public Camera.Size getCameraSize(){
        for(Camera.Size s : mCameraSizes) {
            if (s.width == mWidth && s.height == mHeight) {
                return s;
            }
        }
        return findLargerSize(mCameraSizes, mWidth, mHeight);
    }

    /**
     * Sets the listener for preview frames and chosen preview sizes.
     */
    public void setOnPreviewCallback(PreviewCallback onPreviewCallback) {
        mOnPreviewCallback = onPreviewCallback;
    }

    /**
     * Interface for callbacks from the {@link CameraView}.
     */
    public interface PreviewCallback {
        void onFrame(byte[] data);

        void onPreviewSizeChosen(int width, int height);
    }

    /**
     * Chooses the best camera size to use based on the given preferred resolution.
     */
    private Camera.Size chooseBestSize(Camera.Parameters cameraParams, int width, int height) {
        // The preferred video size is only logged and plays no part in the choice.
        Camera.Size videoSize = cameraParams.getPreferredPreviewSizeForVideo();
        if (videoSize != null) {
            LogUtils.debug(this, "Camera preferred preview size for video is " +
                    videoSize.width + "x" + videoSize.height);
        }
        mCameraSizes = cameraParams.getSupportedPreviewSizes();
        // An exact match wins; otherwise the last-listed size with more pixels than requested is
        // used, and if none has more the camera's current preview size is kept.
        for (Camera.Size size : mCameraSizes) {
            if ((size.width == width) && (size.height == height)) {
                cameraParams.setPreviewSize(width, height);
                return size;
            }
        }
        LogUtils.warn(this, "Unable to set preview size to " + width + "x" + height);
        Camera.Size largerSize = findLargerSize(mCameraSizes, width, height);
        if (largerSize == null) {
            largerSize = cameraParams.getPreviewSize();
        }
        cameraParams.setPreviewSize(largerSize.width, largerSize.height);
        LogUtils.debug(this, "Camera preview size is " + largerSize.width + "x" + largerSize.height);
        return largerSize;
    }

    /**
     * Gets the camera rotation in degrees. This is needed to correctly display the camera
     * preview when the screen is rotated.
     */
    private int getCameraRotationDegrees() {
        int screenRotation = 0;
        // The context must be an Activity here, or the cast throws ClassCastException.
        int rotationConst = ((Activity) getContext()).getWindowManager().getDefaultDisplay()
                .getRotation();
        switch (rotationConst) {
            case Surface.ROTATION_90:
                screenRotation = 90;
                break;
            case Surface.ROTATION_180:
                screenRotation = 180;
                break;
            case Surface.ROTATION_270:
                screenRotation = 270;
                break;
            default:
                break;
        }
        // Reads camera 0's sensor orientation. A front camera is mirrored, so the sum is negated:
        // sensor 270 with screen 90 gives (270+90)%360 = 0, then (360-0)%360 = 0. A back camera
        // subtracts: sensor 90 with screen 0 gives 90.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        int degrees;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            degrees = (info.orientation + screenRotation) % 360;
            degrees = (360 - degrees) % 360;
        } else {
            degrees = (info.orientation - screenRotation + 360) % 360;
        }
        return degrees;
    }

    /**
     * Tries to find a camera size that is larger than the given width and height,
     * searching from the end of the list.
     * If there is no camera option larger than the given width and height, return null.
     */
    private Camera.Size findLargerSize(List<Camera.Size> sizes, int width, int height) {
        // Compares pixel counts, not each side. Example: sizes [1920x1080, 1280x720, 640x480] and
        // 800x600 (480000 px): 640x480 has only 307200, so 1280x720 (921600) is returned before
        // 1920x1080 is checked. An empty list returns null.
        int combinedPixels = width * height;
        for (int i = sizes.size() - 1; i >= 0; i--) {
            Camera.Size size = sizes.get(i);
            if (size.width * size.height > combinedPixels) {
                return size;
            }
        }
        return null;
    }

}
