/*
 * Drives a USB Video Class camera through UVCCameraHelper and exposes it as a CameraDevice2. The
 * constructor wires up the view callback and the USB monitor: attaching a device requests
 * permission once, connecting it starts the stream after a delay, and detaching or disconnecting
 * stops it. Preview frames go to CameraHubManager and to the preview callback, while resolution,
 * image settings and capture size go through a UvcCameraController that wraps the same helper.
 * Still capture switches the helper to the capture resolution for the shot, and recording sends
 * encoded output to a file through the helper's pusher.
 */
package com.lanreno.camera.capture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.usb.UsbDevice;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import com.jiangdg.usbcamera.UVCCameraHelper;
import com.jiangdg.usbcamera.utils.FileUtils;
import com.lanreno.camera.CameraDevice2;
import com.lanreno.camera.CameraParam;
import com.lanreno.camera.VideoFormat;
import com.lanreno.camera.hub.CameraHubManager;
import com.lanreno.common.toast.BroadcastHelper;
import com.lanreno.media.storage.StorageDirs;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.encoder.RecordParams;
import com.serenegiant.usb.widget.CameraViewInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class UvcCamera extends CameraDevice2 implements CameraSizeListener, CameraViewInterface.Callback {

    private static final String TAG = "UVCCamera";
    // for accessing USB and USB camera
    private UVCCameraHelper mCameraHelper;
    private CameraViewInterface mUVCCameraView;

    /**
     * Used in place of the requested frame size when either requested dimension is 0.
     */
    private static final int DEFAULT_PREVIEW_WIDTH = 640;
    private static final int DEFAULT_PREVIEW_HEIGHT = 480;

    public static final int YUYV = 0;
    public static final int MJPEG = 1;

    /**
     * Set on connect and on surface creation, cleared on disconnect and on surface destruction;
     * the surface callbacks check it so they do not start or stop the preview twice.
     */
    private boolean isPreview;
    private Activity mActivity = null;
    //设备请求
    private boolean mIsRequest = false;

    //uvc分辨率管理器
    private UvcCameraController mUvcCameraManager = null;

    private String mRecordVideoPath = null;

    public UvcCamera(Activity parentActivity, View view, int frameWidth, int frameHeight, int mPreviewFormatIndex) {
        super("USB Camera", "", 0);
        mActivity = parentActivity;
        int width = frameWidth;
        int height = frameHeight;
        if(width == 0 || height == 0)
        {
            width = DEFAULT_PREVIEW_WIDTH;
            height = DEFAULT_PREVIEW_HEIGHT;
        }
        // step.1 initialize UVCCameraHelper
        mUVCCameraView = (CameraViewInterface) view;
        mUVCCameraView.setCallback(this);
        mCameraHelper = UVCCameraHelper.getInstance();
        // The format is set to MJPEG every time, but the requested size and mPreviewFormatIndex
        // are applied only while the helper has no USB monitor yet. Once a monitor exists, a later
        // instance keeps the earlier defaults.
        mCameraHelper.setDefaultFrameFormat(MJPEG);

        if(mCameraHelper.getUSBMonitor() == null) {
            mCameraHelper.setDefaultPreviewSize(width, height);
            mCameraHelper.setDefaultFrameFormat(mPreviewFormatIndex);
        }
        // Final copies so the anonymous listener can capture the size chosen after the 0 fallback.
        final int finalWidth = width;
        final int finalHeight = height;
        mCameraHelper.initUSBMonitor(parentActivity, mUVCCameraView, new UVCCameraHelper.OnMyDevConnectListener() {

            @Override
            public void onAttachDev(UsbDevice device) {
                // request open permission
                if (!mIsRequest) {
                    // Guards the permission request so it is made once per attach; onDettachDev
                    // clears the flag, which allows the next attach to request again.
                    mIsRequest = true;
                    if (mCameraHelper != null) {
                        mCameraHelper.requestPermission(0);
                    }
                    // The inherited name and ip are taken from the USB product name and the USB
                    // device name.
                    setName(device.getProductName());
                    setIp(device.getDeviceName());

                }
            }

            @Override
            public void onDettachDev(UsbDevice device) {
                // close camera
                if (mIsRequest) {
                    mIsRequest = false;
                    mCameraHelper.closeCamera();
                    stopStream();
                }
            }

            @Override
            public void onConnectDev(final UsbDevice device, boolean isConnected) {
                if (isConnected) {
                    // open preview
                    isPreview = true;
                    // The stream starts 2.5 s after the connect callback, on a new thread so that
                    // the callback returns at once. An interrupted sleep is only printed, and the
                    // stream still starts.
                    new Thread(new Runnable()
                    {
                        public void run() {
                            try {
                                Thread.sleep(2500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Uses the size fixed at construction, not any preview mode selected
                            // later.
                            startRgbStream(finalWidth, finalHeight);
                        }
                    }).start();
                } else {
                    isPreview = false;

                }
            }

            @Override
            public void onDisConnectDev(UsbDevice device) {
                // The preview callback is told about the error before the stream is stopped.
                if (mPreviewCallBack != null)
                    mPreviewCallBack.onError();
                stopStream();
            }
        });
        // mOnPreViewResultListener is a field initializer, so it is already set by the time the
        // constructor body runs this.
        registerPreviewCallback();
        // The controller wraps the same helper, and its preview size is seeded with the size after
        // the 0 fallback.
        mUvcCameraManager = new UvcCameraController(mCameraHelper);
        mUvcCameraManager.setPreviewSize(width, height);
    }

    @Override
    public void startPreview() {
        super.startPreview();
        if(mCameraHelper != null) {
            // USB registration comes after the base preview start; stopPreview undoes the two in
            // the reverse pairing.
            mCameraHelper.registerUSB();
        }
    }

    /**
     * Starts only the base preview, without registering the USB monitor.
     */
    public void startBasePreview() {
        super.startPreview();
    }

    @Override
    public void stopPreview() {
        super.stopPreview();
        if(mCameraHelper != null) {
            mCameraHelper.unregisterUSB();
        }
    }

    public void close() {
        if(mCameraHelper != null) {
            // Releases the helper but does not call unregisterUSB; stopPreview does that.
            mCameraHelper.release();
        }
    }

    /**
     * Sets uvc preview mode to 16x9
     *
     * this method
     * 1. stores the preview size in uvc
     * 2. updates video callback capture size
     * 3. restarts camera preview video callback
     */
    @Override
    public void selectPreview16x9() {
        if (mCameraHelper != null && mUvcCameraManager != null) {
            mUvcCameraManager.selectPreview16x9();
            mCameraHelper.updateResolution(mUvcCameraManager.getPreviewWidth(), mUvcCameraManager.getPreviewHeight());
            registerPreviewCallback();
        }
    }

    /**
     * Sets uvc preview mode to 4x3
     *
     * this method
     * 1. stores the preview size in uvc
     * 2. updates video callback capture size
     * 3. restarts camera preview video callback
     */
    @Override
    public void selectPreview4x3() {
        if (mCameraHelper != null && mUvcCameraManager != null) {
            mUvcCameraManager.selectPreview4x3();
            mCameraHelper.updateResolution(mUvcCameraManager.getPreviewWidth(), mUvcCameraManager.getPreviewHeight());
            registerPreviewCallback();
        }
    }

    @Override
    public void selectPreview4x3Hs() {
        // Applies the same three steps as the other preview modes for the 640x480 mode; if either
        // the helper or the controller is null, nothing changes.
        if (mCameraHelper != null && mUvcCameraManager != null) {
            mUvcCameraManager.selectPreview4x3Hs();
            mCameraHelper.updateResolution(mUvcCameraManager.getPreviewWidth(), mUvcCameraManager.getPreviewHeight());
            registerPreviewCallback();

        }
    }

    @Override
    public void captureBitmap(final BitmapCallback bitmapCallback) {
        if (mCameraHelper != null) {
            // The picture is written to a newly generated .jpg name in the external cache
            // directory.
            final String path = StorageDirs.ensureExternalCacheDir(mActivity).getAbsolutePath()
                    + File.separator + BroadcastHelper.generateFileName(".jpg");
            // A zero capture width or height means no capture size has been chosen, so the
            // controller prepares one before it is read.
            if (mUvcCameraManager.getCaptureWidth() == 0 || mUvcCameraManager.getCaptureHeight() == 0) {
                mUvcCameraManager.prepare();
            }
            int width = mUvcCameraManager.getCaptureWidth(),height = mUvcCameraManager.getCaptureHeight();
            // The camera switches to the capture resolution before taking the picture;
            // applyResolution restores the preview size later on the UI thread.
            mCameraHelper.updateResolution(width, height);
            mCameraHelper.capturePicture(path, new AbstractUVCCameraHandler.OnCaptureListener() {
                @Override
                public void onCaptureResult(String picPath) {
                    final Bitmap bm = BitmapFactory.decodeFile(picPath);
                    // With a callback the decoded bitmap is handed over as is. Without one it is
                    // recompressed as JPEG at quality 100 and sent to the hub, labelled with the
                    // helper's preview size rather than the capture size.
                    if (bitmapCallback != null) {
                        bitmapCallback.onBitmap(bm);
                    } else {
                        // create a stream with the bram
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // compress the read stream into the byte array stream
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        byte[] imageArray = bos.toByteArray();
                        CameraHubManager.getInstance().captureImage(imageArray, mCameraHelper.getPreviewWidth(), mCameraHelper.getPreviewHeight(), imageArray.length);
                    }
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mUvcCameraManager.applyResolution();
                        }
                    });


                }
            });
            // The frame listener is registered again right after the capture is requested, without
            // waiting for its result.
            registerPreviewCallback();
        }
    }

    @Override
    public void setParameter(float value, CameraParam param) {
        // The float is truncated toward zero, so 3.7 is sent as 3, both to the device and to the
        // hub.
        int intValue = (int) value;
        switch (param) {
            case WBCommand:
                mUvcCameraManager.setWhiteBalance(intValue);
                break;
            case Brightness:

                mUvcCameraManager.setBrightness(intValue);
                break;
            case Contrast:
                mUvcCameraManager.setContrast(intValue);
                break;
            case Saturation:
                mUvcCameraManager.setSaturation(intValue);
                break;
            case Hue:
                mUvcCameraManager.setHue(intValue);
                break;
            case Sharpness:
                mUvcCameraManager.setSharpness(intValue);
                break;
            case Gamma:
                mUvcCameraManager.setGamma(intValue);
                break;
            case AutoWB:
                // Only 1 turns auto white balance on; any other value turns it off.
                boolean autoWb = intValue == 1;
                mUvcCameraManager.setAutoWhiteBalance(autoWb);
                if (!autoWb) {
                    // Turning auto white balance off writes the current white balance
                    // value back to the device.
                    int defaultAutoWb = mUvcCameraManager.getWhiteBalance();
                    mUvcCameraManager.setWhiteBalance(defaultAutoWb);
                }
                break;
            case Gain:
                mUvcCameraManager.setGain(intValue);
                break;
            case AutoExposure:
                // As with white balance, only 1 enables auto exposure, and turning it off writes
                // the current exposure value back.
                boolean autoExposure = intValue == 1;
                mUvcCameraManager.setAutoExposure(autoExposure);
                if (!autoExposure) {
                    int defaultExposure = mUvcCameraManager.getExposure();
                    mUvcCameraManager.setExposure(defaultExposure);
                }
                break;
            case Exposure:
                mUvcCameraManager.setExposure(intValue);
                break;
            default:
                break;
        }
        //发送同步服务请求
        CameraHubManager.getInstance().setParameter(intValue, param);
    }

    public UvcCameraController getCameraManager() {
        return mUvcCameraManager;
    }

    public void startRecording(File recordFile) {
        // Does nothing while the pusher is already running or when no file is given.
        if (!mCameraHelper.isPushing() && recordFile != null) {
            mRecordVideoPath = recordFile.getAbsolutePath();
            // Creates uvc.h264 in the folder of the record file; encoded packets of type 1 are
            // then passed to FileUtils.putFileStream.
            FileUtils.createfile(new File(recordFile.getParent(), "uvc.h264").getAbsolutePath());
            RecordParams recordParams = new RecordParams();
            recordParams.setRecordPath(mRecordVideoPath);
            // Duration 0 and the voice turned off are passed to the helper as record parameters.
            recordParams.setRecordDuration(0);
            recordParams.setVoiceClose(true);
            mCameraHelper.startPusher(recordParams, new AbstractUVCCameraHandler.OnEncodeResultListener() {
                @Override
                public void onEncodeResult(byte[] data, int offset, int length, long timestamp, int type) {
                    if (type == 1) {
                        FileUtils.putFileStream(data, offset, length);
                    }
                }

                @Override
                public void onRecordResult(String videoPath) {
                    // Replaces the stored path with the one the helper reports once recording
                    // finishes.
                    mRecordVideoPath = videoPath;
                }
            });
        }
    }

    public String stopRecording() {
        if (mCameraHelper.isPushing()) {
            // The raw stream file is released before the pusher stops.
            FileUtils.releaseFile();
            // Returns the last known path with ".mp4" added, or null when nothing was being
            // recorded. Read before stopping: onRecordResult may then replace it with the full path.
            String videoPath = mRecordVideoPath + ".mp4";
            mCameraHelper.stopPusher();
            return videoPath;

        } else return null;
    }

    public void registerPreviewCallback() {
        // The frame listener is set on the helper again; the capture and resolution methods call
        // this after they change the camera state.
        mCameraHelper.setOnPreviewFrameListener(mOnPreViewResultListener);
    }

    // if you want to capture yuv data
    private final AbstractUVCCameraHandler.OnPreViewResultListener mOnPreViewResultListener = new AbstractUVCCameraHandler.OnPreViewResultListener() {
        @Override
        public void onPreviewResult(byte[] data) {
            // Each frame goes to the hub as NV21 with the helper's current preview size, then to
            // the preview callback when one is set.
            CameraHubManager.getInstance().pushFrame(data,
                    mCameraHelper.getPreviewWidth(), mCameraHelper.getPreviewHeight(), data.length, ImageFormat.NV21);
            if (mPreviewCallBack != null)
                mPreviewCallBack.onFrame(data, data.length, VideoFormat.NV21);
        }
    };

    @Override
    public void onSurfaceCreated(CameraViewInterface view, Surface surface) {

        // Starts the preview on a new surface only when the camera is already open and the preview
        // is not running yet.
        if (!isPreview && mCameraHelper.isCameraOpened()) {
            mCameraHelper.startPreview(mUVCCameraView);
            isPreview = true;

        }
    }

    @Override
    public void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height) {

    }

    @Override
    public void onSurfaceDestroy(CameraViewInterface view, Surface surface) {
        // Stops the preview only when it is running and the camera is open; the surface is logged
        // in every case.
        if (isPreview && mCameraHelper.isCameraOpened()) {
            Log.i(TAG,"onSurfaceDestroy:stopPreview" + surface);
            mCameraHelper.stopPreview();
            isPreview = false;

        }
        Log.i(TAG,"onSurfaceDestroy:" + surface);

    }

    /**
     * The start and stop callbacks of CameraSizeListener do nothing in this class.
     */
    @Override
    public void onPreviewStart() {

    }

    @Override
    public void onPreviewStop() {

    }
}
