/*
 * Drives a USB camera through the native UVCamera calls. connect picks the first found device that
 * lists the MJPG frame format. openWithSize opens it, builds a UsbCameraManager for sizes and
 * image controls, applies the current format and resolution, then starts the stream. startPreview
 * runs previewLoop on its own thread; each frame read goes to the hub and the preview callback,
 * then becomes a Bitmap that is oriented and queued into a BitmapEncoder, whose output feeds the
 * shared MuxerManager and an optional H264 frame listener. Format and size changes go through
 * restartCamera, which stops, closes and reopens the device.
 */
package com.lanreno.camera.capture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.lanreno.Android.UVCamera;
import com.lanreno.camera.CameraDevice2;
import com.lanreno.camera.CameraParam;
import com.lanreno.camera.VideoFormat;
import com.lanreno.camera.hub.CameraHubManager;
import com.lanreno.common.toast.LogUtils;
import com.lanreno.component.ComponentManager;
import com.lanreno.media.codec.BitmapEncoder;
import com.lanreno.media.codec.MuxerManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class UsbCamera extends CameraDevice2 implements CameraSizeListener {
    /**
     * Frame format codes handed to the native layer; mFormat holds one of them, and in YUV mode
     * frames are JPEG-compressed on the Java side while MJPG frames are used as read.
     */
    private static final int FORMAT_YUV = 0x56595559;
    private static final int FORMAT_MJPG = 0x47504a4d;

    /**
     * Orientation codes accepted by setImageOrientation and matched in rotateBitmap; any other
     * value leaves the matrix at identity.
     */
    private static final int MODE_NORMAL = 0x46;
    private static final int MODE_MIRROR = 0x47;
    private static final int MODE_FLIP = 0x49;
    private static final int MODE_MIRROR_FLIP = 0x4b;

    /**
     * Native handle of the selected device; 0 means none is connected, which makes openWithSize
     * run connect first.
     */
    private long mCameraId = 0;
    private UsbCameraManager mUsbCameraManager = null;
    /**
     * Starts as MJPG; onPreviewStart and onPreviewStop switch it and reopen the camera so the
     * native stream uses the new format.
     */
    private int mFormat = FORMAT_MJPG;

    private BitmapEncoder mAvcEncoder = null;
    private MediaFormat mMediaFormat = null;
    /**
     * Muxer track passed with every encoded sample; nothing here changes it from 0.
     */
    private int mTrackIndex = 0;
    private H264FrameListener mOnH264FrameArrivedListener = null;
    private int mImageOrientation = MODE_NORMAL;
    private Thread mPreviewThread = null;

    public UsbCamera() {
        super("USB Camera", "", 0);
    }

    // Restart camera
    private void restartCamera(int width, int height) {
        // Restart camera
        if (isRunning()) {
            // Only a running device is stopped and closed first; close clears mCameraId, so
            // openWithSize below reconnects through connect.
            stopPreview();
            close();
        }

        // Preview restarts only if the reopen succeeded; on failure the camera stays closed.
        if (openWithSize(width, height)) {
            startPreview();
        }
    }

    @Override
    public void onPreviewStart() {
        // Reopens only when the format actually changes, keeping the manager's current preview
        // size.
        if (mFormat != FORMAT_MJPG) {
            mFormat = FORMAT_MJPG;
            restartCamera(mUsbCameraManager.getPreviewWidth(), mUsbCameraManager.getPreviewHeight());
        }
    }

    @Override
    public void onPreviewStop() {
        if (mFormat != FORMAT_YUV) {
            mFormat = FORMAT_YUV;
            restartCamera(mUsbCameraManager.getPreviewWidth(), mUsbCameraManager.getPreviewHeight());
        }
    }

    @Override
    public void selectPreview16x9() {
        // Reopens only when the manager's preview size index differs; the three select methods
        // check indexes 1, 0 and 2 respectively.
        if (1 != mUsbCameraManager.getPreviewSizeIndex()) {
            CameraSize size = mUsbCameraManager.getPreview16x9Size();
            restartCamera(size.width, size.height);
        }     }

    @Override
    public void selectPreview4x3() {
        if (0 != mUsbCameraManager.getPreviewSizeIndex()) {
            CameraSize size = mUsbCameraManager.getPreview4x3Size();
            restartCamera(size.width, size.height);
        }
    }

    @Override
    public void selectPreview4x3Hs() {
        if (2 != mUsbCameraManager.getPreviewSizeIndex()) {
            CameraSize size = mUsbCameraManager.getPreview4x3HsSize();
            restartCamera(size.width, size.height);
        }
    }

    public boolean connect() {
        // Collects devices that offer MJPG; the loop breaks at the first match, so this list holds
        // at most one id.
        List<Long> mCamIdList = new ArrayList<>();

        // The native search fills up to 20 device ids here and returns how many it found.
        long[] list = new long[20];
        int cameraCount = UVCamera.UVCam_findAllCamera(list);
        LogUtils.log(this, null, "find camera count:" + cameraCount);
        if (cameraCount > 0) {
            // Find the first available USB camera
            for (int i = 0; i < cameraCount; i++) {
                boolean isValid = false;

                // Indexes 4 and 10 are skipped without being opened.
                if ((i == 4) || (i == 10))
                    continue;

                // Each candidate is opened to read its format list; a match leaves it open,
                // otherwise it is closed before the next one is tried.
                if (UVCamera.UVCam_openCamera(list[i])) {
                    int[] formats = new int[20];
                    UVCamera.UVCam_getFrameFormatList(list[i], formats);
                    int size = formats.length;
                    for (int j = 0; j < size; j++) {
                        if (formats[j] == FORMAT_MJPG) {
                            mCamIdList.add(list[i]);
                            isValid = true;
                            break;
                        }
                    }

                    if (isValid)
                        break;

                    LogUtils.log(this, null, "close:" + i);
                    UVCamera.UVCam_closeCamera(list[i]);
                }
            }
        }

        LogUtils.log(this, null, "find valid cameras count:" + mCamIdList.size());
        // With no usable device, the first found id is released and connect returns false, leaving
        // mCameraId unchanged.
        if (mCamIdList.size() == 0) {
            if (cameraCount > 0) {
                UVCamera.UVCam_releaseCamera(list[0]);
            }

            return false;
        }

        mCameraId = mCamIdList.get(0);
        return true;
    }

    public boolean openCamera() {
        return openWithSize(0, 0);
    }

    private boolean openWithSize(int width, int height) {
        // A zero id means no device yet, so a search runs first; if it finds none, opening fails.
        if (mCameraId == 0) {
            if (!connect())
                return false;
        }

        if (!UVCamera.UVCam_openCamera(mCameraId)) {
            LogUtils.logFormat(this, null, "open failure");
            return false;
        }

        // The manager is built on the first open and reused afterwards, so the preview size stored
        // in it survives reopens.
        if (mUsbCameraManager == null) {
            mUsbCameraManager = new UsbCameraManager(mCameraId);
        }

        // The current mFormat is applied on every open, which is how the format switches take
        // effect.
        UVCamera.UVCam_setFrameFormat(mCameraId, mFormat);
        // A width or height of 0, as passed by openCamera, means use the stored preview size;
        // otherwise the requested size is stored for later reopens.
        if (width == 0 || height == 0) {
            width = mUsbCameraManager.getPreviewWidth();
            height = mUsbCameraManager.getPreviewHeight();
        }
        else
            mUsbCameraManager.setPreviewSize(width, height);

        // A return of 0 means the resolution was accepted; only then does the stream start and the
        // open report success.
        int ret = UVCamera.UVCam_setBinning(mCameraId, width, height);
        if (ret == 0) {
            startRgbStream(width, height);
            return true;
        }
        LogUtils.logFormat(this, null, "set formate failure");

        return false;
    }

    /**
     * The id is released and cleared before stopStream() runs, so a later open will reconnect.
     */
    public void close() {
        if (mCameraId != 0) {
            UVCamera.UVCam_closeCamera(mCameraId);
            UVCamera.UVCam_releaseCamera(mCameraId);
            mCameraId = 0;
        }

        stopStream();
    }

    @Override
    public void captureBitmap(BitmapCallback callback) {
        // Capture runs on a new thread so the caller is not blocked; the result goes to the
        // callback on that thread, or to the hub when no callback is given.
        Thread capThread = new Thread() {
            public void run() {
                int w = mUsbCameraManager.getCaptureWidth();
                int h = mUsbCameraManager.getCaptureHeight();
                // Two bytes per pixel at capture size, e.g. 2592x1944 gives 10,077,696 bytes;
                // imgLen receives the length written.
                byte[] imgData = new byte[w * h * 2];
                int[] imgLen = new int[1];
                int imgFmt = 4;
                Bitmap bitmap;

                UVCamera.UVCam_CaptureImage(mCameraId, w, h, imgFmt, imgData, imgLen);

                // In YUV mode the frame is compressed to JPEG at quality 80 so BitmapFactory can
                // decode it; MJPG data is decoded directly.
                if (mFormat == FORMAT_YUV) {
                    YuvImage image = new YuvImage(imgData, ImageFormat.YUY2, w, h, null);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    image.compressToJpeg(new Rect(0, 0, w, h), 80, baos);
                    imgData = baos.toByteArray();
                }

                bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
                if (callback != null)
                    callback.onBitmap(bitmap);
                else
                    CameraHubManager.getInstance().captureImage(imgData, w, h, imgData.length);
            }
        };

        capThread.start();
    }

    @Override
    public void setParameter(float value, CameraParam id) {
        // The float is truncated to int; for the on/off parameters only 1 means on.
        int val = (int) value;
        switch(id) {
            case Brightness: { // Brightness
                mUsbCameraManager.setBrightness(val);
                break;
            }
            case AutoExposure: { // Auto Exposure
                mUsbCameraManager.setAutoExposure(val == 1);
                break;
            }
            case Exposure: { // Exposure
                mUsbCameraManager.setExposure(val);
                break;
            }
            case Contrast: { // Contrast
                mUsbCameraManager.setContrast(val);
                break;
            }
            case Saturation: { // Saturation
                mUsbCameraManager.setSaturation(val);
                break;
            }
            case Gain: { // Gain
                mUsbCameraManager.setGain(val);
                break;
            }
            case Sharpness: { // Sharpness
                mUsbCameraManager.setSharpness(val);
                break;
            }
            case AutoWB: { // Auto White Balance
                mUsbCameraManager.setAutoWhiteBalance(val == 1);
                break;
            }
            case WBCommand: { // White Balance
                mUsbCameraManager.setWB(val);
                break;
            }
            case Flip: {
                mUsbCameraManager.setFlip(val == 1);
                break;
            }
            case Mirror: {
                mUsbCameraManager.setMirror(val == 1);
                break;
            }
            case Hue: {
                mUsbCameraManager.setHue(val);
                break;
            }
            case Gamma: {
                mUsbCameraManager.setGamma(val);
                break;
            }
        }

        // Every parameter, whether or not the switch handled it, is also passed on to the hub.
        CameraHubManager.getInstance().setParameter(val, id);
    }

    private void previewLoop() {
        // Sized once at loop start for two bytes per preview pixel; length[0] receives each
        // frame's byte count.
        byte[] rawData = new byte[mUsbCameraManager.getPreviewWidth() * mUsbCameraManager.getPreviewHeight() * 2];
        int[] length = new int[2];

        // Runs until stopPreview clears the running state; each successful read goes to the hub,
        // then the preview callback, then the encoder.
        while (isRunning()) {
            if (mCameraId == 0) continue;

            // A failed read reports onError and the loop simply tries again.
            if (UVCamera.UVCam_getRawData(mCameraId, rawData, length)) {
                CameraHubManager.getInstance().pushFrame(rawData, mUsbCameraManager.getPreviewWidth(),
                        mUsbCameraManager.getPreviewHeight(), length[0], mFormat);

                // The raw buffer is reused for the next read, so JPEG output goes to its own array
                byte[] frame = rawData;
                int imgLen = length[0];
                // YUV frames are JPEG-compressed at quality 80 so the callback and BitmapFactory
                // both get JPEG data; MJPG frames are used as read, bounded by length[0].
                if (mFormat == FORMAT_YUV) {
                    YuvImage image = new YuvImage(rawData, ImageFormat.YUY2,
                            mUsbCameraManager.getPreviewWidth(),
                            mUsbCameraManager.getPreviewHeight(), null);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    image.compressToJpeg(new Rect(0, 0,
                            mUsbCameraManager.getPreviewWidth(),
                            mUsbCameraManager.getPreviewHeight()), 80, baos);
                    frame = baos.toByteArray();
                    imgLen = frame.length;
                }
                if (mPreviewCallBack != null)
                    mPreviewCallBack.onFrame(frame, imgLen, VideoFormat.RBG);

                // rotateBitmap and encodeBitmap both pass over a null Bitmap, so a frame that
                // fails to decode is just not encoded.
                Bitmap bitmap = BitmapFactory.decodeByteArray(frame, 0, imgLen);
                bitmap = rotateBitmap(bitmap);
                encodeBitmap(bitmap);
            }
            else {
                if (mPreviewCallBack != null)
                    mPreviewCallBack.onError();
            }
        }
    }

    public UsbCameraManager getUsbCameraManager() {
        return mUsbCameraManager;
    }

    @Override
    public void startPreview() {
        // The parent call comes first and the loop thread then runs while isRunning() holds; the
        // encoder is created after the thread starts, so early frames can find none and are
        // dropped by encodeBitmap.
        super.startPreview();
        mPreviewThread = new Thread(new Runnable() {
            @Override
            public void run() {
                previewLoop();
            }
        });
        mPreviewThread.start();
        startEncoder();
    }

    @Override
    public void stopPreview() {
        // Clearing the running state ends previewLoop(), which is waited for. The encoder is then
        // stopped and dropped.
        super.stopPreview();
        Thread t = mPreviewThread;
        // Joining from the preview thread itself would wait forever, so that case is skipped; an
        // interrupt during the wait is restored on the calling thread.
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        mPreviewThread = null;
        stopEncoder();
    }

    private void encodeBitmap(Bitmap bitmap) {
        if (bitmap == null || mAvcEncoder == null)
            return;

        // Pixels are copied as ARGB ints row by row, e.g. 1280x720 gives 921,600 entries, and the
        // whole array is queued for encoding.
        int[] data = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(data, 0, bitmap.getWidth(), 0, 0,
                bitmap.getWidth(), bitmap.getHeight());

        if (data.length > 0) {
            if (mAvcEncoder != null)
                mAvcEncoder.queueBitmap(data);
        }
    }

    public boolean startRecord(File f) {
        // Hands the muxer the output format last reported by the encoder; it is null until
        // onFormatChanged has fired.
        return MuxerManager.getInstance().toggleRecording(f.getAbsolutePath(), mMediaFormat);
    }

    public void stopRecord() {
        MuxerManager.getInstance().close();
    }

    public String getRecordPath() {
        return MuxerManager.getInstance().getFilepath();
    }

    public void setImageOrientation(int mode) {
        mImageOrientation = mode;
    }

    private Bitmap rotateBitmap(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        // Scaling by -1 about the center mirrors horizontally, vertically or both; for 1280x720
        // the pivot is (640, 360).
        Matrix m = new Matrix();
        switch (mImageOrientation) {
            case MODE_NORMAL:{
                m.reset();
                break;
            }
            case MODE_MIRROR:{
                m.reset();
                m.setScale(-1,1,bitmap.getWidth()/2,bitmap.getHeight()/2);
                break;
            }
            case MODE_FLIP:{
                m.reset();
                m.setScale(1,-1,bitmap.getWidth()/2,bitmap.getHeight()/2);
                break;
            }
            case MODE_MIRROR_FLIP:{
                m.reset();
                m.setScale(-1,-1,bitmap.getWidth()/2,bitmap.getHeight()/2);
                break;
            }
            default:
                break;
        }
        Bitmap mTempBM = null;
        if (bitmap != null)
            mTempBM = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);

        return mTempBM;
    }

    private void startEncoder() {
        // Start Encoder
        if (mAvcEncoder == null) {
            // Created only when absent, at the preview size current at that moment.
            mAvcEncoder = new BitmapEncoder(mUsbCameraManager.getPreviewWidth(),
                    mUsbCameraManager.getPreviewHeight(),
                    10, 2);
            mAvcEncoder.setOnEncodeResponseListener(new BitmapEncoder.BitmapEncodeListener() {
                @Override
                public void onBufferEncoded(ByteBuffer m, MediaCodec.BufferInfo bufferInfo) {
                    // Samples reach the muxer only while it reports ready, so nothing is written
                    // outside a recording; the listener, when set, gets every sample packaged with
                    // the preview size.
                    if (MuxerManager.getInstance().isReady())
                        MuxerManager.getInstance().writeSampleData(mTrackIndex, m, bufferInfo);

                    if (mOnH264FrameArrivedListener != null) {
                        byte[] data = ComponentManager.getInstance().getDigiLabApi()
                                .packagingVideo(m, bufferInfo,
                                        mUsbCameraManager.getPreviewWidth(),
                                        mUsbCameraManager.getPreviewHeight());
                        mOnH264FrameArrivedListener.onFrame(data);
                    }
                }

                @Override
                public void onFormatChanged(MediaFormat format) {
                    // Kept for startRecord, which passes it to the muxer to set up the track.
                    mMediaFormat = format;
                }
            });
            mAvcEncoder.start();
        }

    }

    private void stopEncoder() {
        if (mAvcEncoder != null) {
            // Nulling after stop makes encodeBitmap drop frames and lets the next startPreview
            // build a fresh encoder.
            mAvcEncoder.stop();
            mAvcEncoder = null;
        }
    }

    public interface H264FrameListener {
        void onFrame(byte[] frame);
    }

    public void setOnH264FrameArrivedListener(H264FrameListener listener) {
        mOnH264FrameArrivedListener = listener;
    }
}
