/*
 * Stand-in for AndroidUSBCamera's UVCCameraHelper (com.jiangdg.usbcamera), the members UvcCamera and
 * UvcCameraController call. It finds the UVC device through USBMonitor (the system's UsbManager),
 * opens it once permission is given and then, as the library does, starts the preview itself and
 * reports the device connected. The camera it stands for streams NV21 frames (a moving colour-bar
 * scene with its controls applied) at the chosen size, about 15 a second, to the preview listener;
 * saves the next frame as a JPEG (Bitmap.compress) for a picture; and records H.264 (MediaCodec) into path + ".mp4"
 * (MediaMuxer), handing each encoded frame to the encode listener as type 1.
 * Control values are the library's percentages (0..100) under its control bit masks; 2 is the
 * auto-exposure mode (1 manual, 2 auto, 4 shutter, 8 aperture priority), 8 the exposure time.
 */
package com.jiangdg.usbcamera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.encoder.RecordParams;
import com.serenegiant.usb.widget.CameraViewInterface;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UVCCameraHelper {
    public static final int FRAME_FORMAT_MJPEG = 1;
    private static final int[][] SIZES = {{640, 480}, {1280, 720}, {1280, 960}, {1920, 1080},
            {1600, 1200}, {2592, 1944}};
    private static final int FRAME_INTERVAL_MS = 66;

    private static UVCCameraHelper mCameraHelper;

    public interface OnMyDevConnectListener {
        void onAttachDev(UsbDevice device);

        void onDettachDev(UsbDevice device);

        void onConnectDev(UsbDevice device, boolean isConnected);

        void onDisConnectDev(UsbDevice device);
    }

    private USBMonitor mUSBMonitor;
    private CameraViewInterface mCamView;
    private int previewWidth = 640, previewHeight = 480;
    private int mFrameFormat = FRAME_FORMAT_MJPEG;
    private volatile boolean mOpened;
    private volatile Thread mPreviewThread;
    private volatile AbstractUVCCameraHandler.OnPreViewResultListener mPreviewListener;
    private String mPicPath;
    private AbstractUVCCameraHandler.OnCaptureListener mCaptureListener;
    private volatile Recorder mRecorder;
    private final Map<Integer, Integer> mValues = new HashMap<>();
    private int mFrameNo;

    public static UVCCameraHelper getInstance() {
        if (mCameraHelper == null) {
            mCameraHelper = new UVCCameraHelper();
        }
        return mCameraHelper;
    }

    private UVCCameraHelper() {
        for (int flag : new int[]{0x80000001, 0x80000002, 0x80000004, 0x80000008, 0x80000010, 0x80000020,
                0x80000040, 8}) {
            mValues.put(flag, 50);
        }
        mValues.put(0x80000200, 0);
        mValues.put(0x80001000, 1);
        mValues.put(2, 8);
    }

    public void setDefaultFrameFormat(int format) {
        // The format is only stored and nothing in this class reads it, whereas the library opens
        // the camera's stream in this format.
        mFrameFormat = format;
    }

    public void setDefaultPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public USBMonitor getUSBMonitor() {
        return mUSBMonitor;
    }

    public void initUSBMonitor(Activity activity, CameraViewInterface cameraView, final OnMyDevConnectListener listener) {
        mCamView = cameraView;
        mUSBMonitor = new USBMonitor(activity, new USBMonitor.OnDeviceConnectListener() {
            @Override
            public void onAttach(UsbDevice device) {
                if (listener != null) listener.onAttachDev(device);
            }

            @Override
            public void onDettach(UsbDevice device) {
                if (listener != null) listener.onDettachDev(device);
            }

            @Override
            public void onConnect(UsbDevice device) {
                mOpened = true;
                new Thread(() -> {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        return;
                    }
                    startPreview(mCamView);
                }).start();
                if (listener != null) listener.onConnectDev(device, true);
            }

            @Override
            public void onDisconnect(UsbDevice device) {
                closeCamera();
                if (listener != null) listener.onDisConnectDev(device);
            }
        });
    }

    public void registerUSB() {
        if (mUSBMonitor != null) mUSBMonitor.register();
    }

    public void unregisterUSB() {
        if (mUSBMonitor != null) mUSBMonitor.unregister();
    }

    public void requestPermission(int index) {
        if (mUSBMonitor == null) return;
        List<UsbDevice> devices = mUSBMonitor.getDeviceList();
        if (index >= 0 && index < devices.size()) {
            mUSBMonitor.requestPermission(devices.get(index));
        }
    }

    public boolean isCameraOpened() {
        return mOpened;
    }

    public void closeCamera() {
        stopPreview();
        mOpened = false;
    }

    public void release() {
        closeCamera();
        if (mUSBMonitor != null) {
            mUSBMonitor.destroy();
            mUSBMonitor = null;
        }
    }

    public synchronized void startPreview(CameraViewInterface cameraView) {
        // The cameraView argument is ignored and nothing is drawn into it, so frames reach only
        // the preview listener; the library renders the preview into the view's surface.
        if (!mOpened || mPreviewThread != null) return;
        Thread t = new Thread(this::previewLoop, "UVCCamera-preview");
        mPreviewThread = t;
        t.start();
    }

    public void stopPreview() {
        Thread t;
        synchronized (this) {
            t = mPreviewThread;
            mPreviewThread = null;
        }
        if (t != null && t != Thread.currentThread()) {
            t.interrupt();
            try {
                t.join(2000);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /** Only a size the camera lists is taken; the running preview continues at the new size. */
    public synchronized void updateResolution(int width, int height) {
        for (int[] s : SIZES) {
            if (s[0] == width && s[1] == height) {
                previewWidth = width;
                previewHeight = height;
                return;
            }
        }
    }

    public synchronized int getPreviewWidth() {
        return previewWidth;
    }

    public synchronized int getPreviewHeight() {
        return previewHeight;
    }

    /** The camera's sizes, or null while it is not open. */
    public List<Size> getSupportedPreviewSizes() {
        // This is a fixed list that needs no device, whereas the library asks the opened camera
        // for the sizes it supports.
        if (!mOpened) return null;
        List<Size> list = new ArrayList<>();
        for (int[] s : SIZES) list.add(new Size(s[0], s[1]));
        return list;
    }

    public synchronized int getModelValue(int flag) {
        // Values live only in mValues and drive the rendered picture, whereas the library reads
        // them from the camera itself.
        Integer v = mValues.get(flag);
        return v == null ? 0 : v;
    }

    public synchronized void setModelValue(int flag, int value) {
        // A flag with no constructor default is dropped here, and the value only changes the
        // rendered picture; the library passes the value on to the camera instead.
        if (!mValues.containsKey(flag)) return;
        if (flag == 2) {
            if (value == 1 || value == 2 || value == 4 || value == 8) mValues.put(flag, value);
        } else if (flag == 0x80001000) {
            mValues.put(flag, value != 0 ? 1 : 0);
        } else {
            mValues.put(flag, Math.max(0, Math.min(100, value)));
        }
    }

    public void setOnPreviewFrameListener(AbstractUVCCameraHandler.OnPreViewResultListener listener) {
        mPreviewListener = listener;
    }

    /** The next frame is saved as a JPEG at path, then the listener is told. */
    public synchronized void capturePicture(String path, AbstractUVCCameraHandler.OnCaptureListener listener) {
        mPicPath = path;
        mCaptureListener = listener;
    }

    public boolean isPushing() {
        return mRecorder != null;
    }

    public void startPusher(RecordParams params, AbstractUVCCameraHandler.OnEncodeResultListener listener) {
        if (!mOpened || mRecorder != null) return;
        try {
            // Only the record path is read from params, and the file gets no audio track; the
            // library can also record the microphone unless its RecordParams turn the voice off.
            mRecorder = new Recorder(params.getRecordPath(), getPreviewWidth(), getPreviewHeight(), listener);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Stops at once; the file is finished and onRecordResult called on the recorder's own thread. */
    public void stopPusher() {
        final Recorder r = mRecorder;
        mRecorder = null;
        if (r != null) new Thread(r::finish, "UVCCamera-record-stop").start();
    }

    private void previewLoop() {
        long next = System.currentTimeMillis();
        while (mPreviewThread == Thread.currentThread()) {
            int w, h;
            String picPath;
            AbstractUVCCameraHandler.OnCaptureListener captureListener;
            int[] argb;
            byte[] nv21;
            synchronized (this) {
                w = previewWidth;
                h = previewHeight;
                picPath = mPicPath;
                captureListener = mCaptureListener;
                mPicPath = null;
            }
            argb = render(w, h);
            nv21 = nv21(argb, w, h);
            synchronized (this) {
                // a frame rendered at a size since changed is dropped, so the size read back matches
                AbstractUVCCameraHandler.OnPreViewResultListener listener = mPreviewListener;
                if (listener != null && w == previewWidth && h == previewHeight) listener.onPreviewResult(nv21);
            }
            if (picPath != null) {
                Bitmap bitmap = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
                try (FileOutputStream out = new FileOutputStream(picPath)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                bitmap.recycle();
                if (captureListener != null) captureListener.onCaptureResult(picPath);
            }
            Recorder recorder = mRecorder;
            if (recorder != null) recorder.feed(nv21, w, h);
            next += FRAME_INTERVAL_MS;
            long wait = next - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** Colour bars that move a step each frame over a grey ramp, with brightness, contrast and saturation. */
    private int[] render(int w, int h) {
        int[] bars = {0xffffff, 0xffff00, 0x00ffff, 0x00ff00, 0xff00ff, 0xff0000, 0x0000ff, 0x000000};
        int bright = (getModelValue(0x80000001) - 50) * 2, contrast = getModelValue(0x80000002);
        int sat = getModelValue(0x80000008);
        int[] out = new int[w * h];
        int shift = mFrameNo++ * 8;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = y < h * 3 / 4 ? bars[((x + shift) % w) * bars.length / w] : (x * 255 / w) * 0x010101;
                int r = rgb >> 16 & 0xff, g = rgb >> 8 & 0xff, b = rgb & 0xff;
                int grey = (r * 77 + g * 150 + b * 29) >> 8;
                r = clamp(((grey + (r - grey) * sat / 50) - 128) * contrast / 50 + 128 + bright);
                g = clamp(((grey + (g - grey) * sat / 50) - 128) * contrast / 50 + 128 + bright);
                b = clamp(((grey + (b - grey) * sat / 50) - 128) * contrast / 50 + 128 + bright);
                out[y * w + x] = 0xff000000 | r << 16 | g << 8 | b;
            }
        }
        return out;
    }

    /** BT.601 studio range; V and U of each 2x2 block from its top-left pixel. */
    private static byte[] nv21(int[] argb, int w, int h) {
        byte[] out = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = argb[y * w + x], r = c >> 16 & 0xff, g = c >> 8 & 0xff, b = c & 0xff;
                out[y * w + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int i = w * h + (y / 2) * w + x;
                    out[i] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    out[i + 1] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return out;
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }

    /** H.264 from the NV21 frames (as NV12 for the encoder) into path + ".mp4". */
    private static class Recorder {
        private final String mPath;
        private final int mWidth, mHeight;
        private final AbstractUVCCameraHandler.OnEncodeResultListener mListener;
        private final MediaCodec mCodec;
        private final MediaMuxer mMuxer;
        private final MediaCodec.BufferInfo mInfo = new MediaCodec.BufferInfo();
        private int mTrack = -1;
        private long mFrames;

        Recorder(String path, int width, int height, AbstractUVCCameraHandler.OnEncodeResultListener listener)
                throws IOException {
            mPath = path;
            mWidth = width;
            mHeight = height;
            mListener = listener;
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 3);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            mCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            mCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mCodec.start();
            mMuxer = new MediaMuxer(path + ".mp4", MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        }

        /** Frames of another size than the recording's are skipped. */
        synchronized void feed(byte[] nv21, int w, int h) {
            if (w != mWidth || h != mHeight) return;
            int index = mCodec.dequeueInputBuffer(10000);
            if (index >= 0) {
                ByteBuffer in = mCodec.getInputBuffer(index);
                in.clear();
                int ySize = w * h;
                in.put(nv21, 0, ySize);
                for (int i = ySize; i + 1 < nv21.length; i += 2) {
                    in.put(nv21[i + 1]);
                    in.put(nv21[i]);
                }
                mCodec.queueInputBuffer(index, 0, nv21.length, mFrames++ * 1000000L / 15, 0);
            }
            drain();
        }

        private void drain() {
            while (true) {
                int index = mCodec.dequeueOutputBuffer(mInfo, 0);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    mTrack = mMuxer.addTrack(mCodec.getOutputFormat());
                    mMuxer.start();
                } else if (index >= 0) {
                    ByteBuffer out = mCodec.getOutputBuffer(index);
                    byte[] data = new byte[mInfo.size];
                    out.position(mInfo.offset);
                    out.get(data);
                    if (mTrack >= 0 && mInfo.size > 0) {
                        out.position(mInfo.offset);
                        mMuxer.writeSampleData(mTrack, out, mInfo);
                    }
                    mCodec.releaseOutputBuffer(index, false);
                    if (mListener != null) mListener.onEncodeResult(data, 0, data.length, mInfo.presentationTimeUs, 1);
                } else {
                    return;
                }
            }
        }

        synchronized void finish() {
            drain();
            mCodec.stop();
            mCodec.release();
            if (mTrack >= 0) mMuxer.stop();
            mMuxer.release();
            if (mListener != null) mListener.onRecordResult(mPath + ".mp4");
        }
    }
}
