/*
 * Shows a live picture from a TouptekCamera on the inherited texture view, and lets the inherited
 * camera buttons take photos and record video of that view. onResume connects the camera and a
 * socket client to the device address on the teaching port. onPause ends any recording, then
 * disconnects the socket and stops the camera. Preview frames in the RBG format become opaque ARGB
 * bitmaps at the size the camera last reported. A failed connect or a preview error posts
 * MSG_CONNECT_ERROR to a handler that closes and reopens the camera, so failures keep retrying
 * while that message keeps coming.
 */
package com.lanreno.panthera.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.lanreno.camera.CameraDevice2;
import com.lanreno.camera.VideoFormat;
import com.lanreno.camera.touptek.TouptekCamera;
import com.lanreno.digilab.net.ConnectivityState;
import com.lanreno.digilab.net.SocketClient;
import com.lanreno.digilab.protocol.ProtocolCodec;
import com.lanreno.media.recording.TextureVideoRecorder;
import com.lanreno.media.store.MediaScanner;
import com.lanreno.panthera.config.PreferenceSettings;
import com.lanreno.panthera.helper.DeviceUtils;
import com.lanreno.panthera.helper.StoragePaths;
import com.lanreno.panthera.widget.CameraButtons;

import java.lang.ref.WeakReference;

public class ToupTekImageFragment extends ImageFragment {

    /**
     * Recordings use this fixed 1280 × 720 size, independent of the frame size the preview
     * reports.
     */
    private static final int PREVIEW_WIDTH = 1280;

    private static final int PREVIEW_HEIGHT = 720;

    private static final int MSG_CONNECT_ERROR = 333;

    private TouptekCamera mToupCamera = null;

    private SocketClient mVideoClient = null;

    /**
     * Set only from connect() in openCamera; while it is false, the buttons ignore photo and
     * recording requests.
     */
    private boolean mCameraOpened = false;

    private Handler mHandler = null;

    private TextureVideoRecorder mVideoRecorder = null;

    public static ToupTekImageFragment newInstance() {
        return new ToupTekImageFragment();
    }

    /**
     * Each call builds a new recorder over the texture view. It saves into the app video directory
     * under a name generated from the VID prefix and mp4 extension, at the frame rate from
     * preferences, then starts the chronometer and calls sendDisabledSetting.
     */
    private void startRecording() {
        mVideoRecorder = new TextureVideoRecorder(
                mTextureView,
                PREVIEW_WIDTH,
                PREVIEW_HEIGHT
        );
        mVideoRecorder.setDirectory(StoragePaths.getVideoDir(getContext()).getAbsolutePath());
        String fileName = DeviceUtils.generateFileName("VID", "mp4");
        int fps = PreferenceSettings.getRecordVideoFps(getContext());
        mVideoRecorder.startRecording(fileName, 2, fps);
        mChronometer.start();
        sendDisabledSetting();
    }

    /**
     * Does nothing if no recorder was ever created. Otherwise it stops the recorder and the
     * chronometer. When a file path comes back, the media scanner indexes it and onImageSaved
     * receives the path once the scan completes. The buttons are then reset, and
     * sendEnabledSetting pairs with the sendDisabledSetting call in startRecording.
     */
    private void stopRecording(boolean isSave) {
        if (mVideoRecorder != null) {
            final String filePath = mVideoRecorder.stopRecording();
            mChronometer.stop();
            if (!TextUtils.isEmpty(filePath)) {
                new MediaScanner(
                        requireActivity(),
                        filePath,
                        new MediaScanner.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                onImageSaved(filePath);
                            }
                        }
                );
            }
            if (mCameraButtons != null) {
                mCameraButtons.reset();
            }
            sendEnabledSetting();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mToupCamera = new TouptekCamera();
        mHandler = new CameraHandler(this);

        if (mCameraButtons != null) {
            mCameraButtons.setOnClickListener(new CameraButtons.ActionListener() {
                @Override
                public void onRecordingChanged(boolean isRecording) {
                    // A start request while the camera is not connected puts the button back to
                    // idle instead of recording.
                    if (isRecording && !mCameraOpened) {
                        mCameraButtons.reset();
                        return;
                    }
                    if (isRecording) {
                        startRecording();
                    } else {
                        stopRecording(true);
                    }
                }

                @Override
                public void onTakePicture() {
                    if (!mCameraOpened) {
                        return;
                    }
                    // The bitmap delivered through this callback is passed to savePhoto.
                    handleCameraEvent(new CameraDevice2.BitmapCallback() {
                        @Override
                        public void onBitmap(Bitmap bmp) {
                            savePhoto(bmp);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void captureBitmap(CameraDevice2.BitmapCallback callback) {
        mToupCamera.captureBitmap(callback);
    }

    @Override
    public void onResume() {
        super.onResume();
        openCamera();
        connectVideoClient();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A recording is ended and saved before the camera and socket close.
        if (mCameraButtons != null && mCameraButtons.isRecording()) {
            stopRecording(true);
        }
        disconnectVideoClient();
        closeCamera();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The handler is passed to DeviceUtils.removeMessages at stop, after onPause has already
        // closed the camera, so a queued reconnect does not reopen it.
        DeviceUtils.removeMessages(mHandler);
    }

    private void openCamera() {
        // The connect result is what sets mCameraOpened. stopCapture runs before the device is
        // handed to the base class and preview starts, and the frame callback is attached last.
        mCameraOpened = mToupCamera.connect();
        if (mCameraOpened) {
            mToupCamera.stopCapture();
            setCameraDevice(mToupCamera);
            mToupCamera.startPreview();
            mToupCamera.setPreviewCallBack(new CameraDevice2.PreviewCallback() {
                // Frame size from the last onSizeChanged call; it is 0 by 0 until the camera
                // reports a size.
                private int w = 0;
                private int h = 0;
                @Override
                public void onFrame(byte[] frame, int length, VideoFormat format) {
                    // Only RBG frames are drawn, but onLoadingFinished runs for every frame.
                    if (format == VideoFormat.RBG) {
                        Bitmap bitmap = rgb2Bitmap(frame, w, h);
                        mTextureView.showBitmap(bitmap);
                    }
                    onLoadingFinished();
                }

                @Override
                public void onError() {
                    sendErrorMessage();
                    // A preview error takes the same path as a failed connect: the error is
                    // reported and the handler is asked to reconnect.
                    DeviceUtils.sendMessage(mHandler, MSG_CONNECT_ERROR);
                }

                @Override
                public void onSizeChanged(int w, int h) {
                    this.w = w;
                    this.h = h;
                }
            });
        } else {
            sendErrorMessage();
            DeviceUtils.sendMessage(mHandler, MSG_CONNECT_ERROR);
        }
    }

    /**
     * Stops capture, detaches the frame callback and stops preview, but keeps the camera object so
     * the next openCamera can connect again.
     */
    private void closeCamera() {
        if (mToupCamera != null) {
            mToupCamera.stopCapture();
            mToupCamera.setPreviewCallBack(null);
            mToupCamera.stopPreview();
        }
    }

    private void connectVideoClient() {
        mVideoClient = new SocketClient(DeviceUtils.getDeviceIp(requireActivity()), ProtocolCodec.PORT_TEACHING);
        mVideoClient.setSocketName("videoForTeacher");
        mVideoClient.connect();
        mVideoClient.setOnConnectivityStateListener(new ConnectivityState.ConnectivityStateListener() {
            @Override
            public void onConnectivityStateChanged(int status, String message) {
            }
        });
    }

    private void disconnectVideoClient() {
        if (mVideoClient != null) {
            mVideoClient.disconnect();
        }
    }

    /**
     * Returns null for an empty buffer. Otherwise createBitmap needs at least width × height
     * colors, with each row width entries apart.
     */
    public static Bitmap rgb2Bitmap(byte[] data, int width, int height) {
        int[] colors = convertByteToColor(data);
        if (colors == null) {
            return null;
        }
        return Bitmap.createBitmap(colors, 0, width, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Packs each three bytes, in red, green, blue order, into an opaque ARGB int. When the length
     * is not a multiple of three, one extra pixel is added as opaque black and the leftover bytes
     * are dropped. For example, 7 bytes give 3 pixels: the first two come from bytes 0–5 and the
     * third is black.
     */
    public static int[] convertByteToColor(byte[] data) {
        int length = data.length;
        if (length == 0) {
            return null;
        }
        boolean lack = length % 3 != 0;
        int[] color = new int[(lack ? (length / 3 + 1) : length / 3)];
        int alpha = 0xFF << 24;
        if (lack) {
            int i = 0;
            for (; i < color.length - 1; i++) {
                color[i] = alpha | (convertByteToInt(data[i * 3]) << 16) | (convertByteToInt(data[i * 3 + 1]) << 8) | convertByteToInt(data[i * 3 + 2]);
            }
            color[color.length - 1] = 0xFF << 24;
        } else {
            for (int i = 0; i < color.length; i++) {
                color[i] = alpha | (convertByteToInt(data[i * 3]) << 16) | (convertByteToInt(data[i * 3 + 1]) << 8) | convertByteToInt(data[i * 3 + 2]);
            }
        }
        return color;
    }

    public static int convertByteToInt(byte b) {
        // Gives the byte's unsigned value from 0 to 255. For -1 (0xFF), (b >> 4) & 0xF is 15, so
        // the result is 15 × 16 + 15 = 255.
        return ((b >> 4) & 0xF) * 16 + (b & 0xF);
    }

    /**
     * ==============================================================================================
     * - Handler
     * ==============================================================================================
     */

    private static class CameraHandler extends Handler {

        /**
         * The weak reference lets a queued message outlive the fragment without keeping it in
         * memory; once the reference is cleared, the message does nothing.
         */
        private WeakReference<Fragment> fragmentRef = null;

        private CameraHandler(Fragment fragment) {
            fragmentRef = new WeakReference<Fragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The cast holds because the handler is constructed only in onActivityCreated, with
            // this fragment.
            ToupTekImageFragment fragment = (ToupTekImageFragment) fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                // If openCamera fails again, it posts this same message, which repeats the
                // attempt.
                case MSG_CONNECT_ERROR:
                    fragment.closeCamera();
                    fragment.openCamera();
                    break;
            }
        }
    }
}
