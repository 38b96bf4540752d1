/*
 * Runs the camera screen for a USB camera: each resume opens the camera and a socket to the server
 * address on the teaching port, and each pause ends any recording, drops the socket and closes the
 * camera. While open, preview frames in RBG format are decoded and drawn, and H.264 frames are
 * forwarded raw over the socket. Any open failure or preview error hands MSG_CONNECT_ERROR to a
 * handler that closes and reopens the camera, so a failing camera keeps being retried until onStop
 * clears the pending messages. Recording start and stop share one toggle that chooses its branch
 * from what startRecord returns.
 */
package com.lanreno.panthera.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lanreno.camera.CameraDevice2.BitmapCallback;
import com.lanreno.camera.CameraDevice2.PreviewCallback;
import com.lanreno.camera.VideoFormat;
import com.lanreno.camera.capture.UsbCamera;
import com.lanreno.digilab.net.ConnectivityState.ConnectivityStateListener;
import com.lanreno.digilab.net.SocketClient;
import com.lanreno.digilab.protocol.ProtocolCodec;
import com.lanreno.media.store.MediaScanner;
import com.lanreno.panthera.config.HubStore;
import com.lanreno.panthera.helper.DeviceUtils;
import com.lanreno.panthera.helper.StoragePaths;
import com.lanreno.panthera.widget.CameraButtons;

import java.io.File;
import java.lang.ref.WeakReference;

public class UsbImageFragment extends ImageFragment {

    /**
     * Message code the handler reacts to by closing and reopening the camera.
     */
    private static final int MSG_CONNECT_ERROR = 333;

    private UsbCamera mUsbCamera = null;
    private SocketClient mVideoClient = null;
    /**
     * Holds the result of the last openCamera call; recording and photos are refused while it is
     * false.
     */
    private boolean mCameraOpened = false;
    private Handler mHandler = null;

    public static UsbImageFragment newInstance() {
        return new UsbImageFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mUsbCamera = new UsbCamera();
        mHandler = new FragmentHandler(this);
        mCameraButtons.setOnClickListener(new CameraButtons.ActionListener() {
            @Override
            public void onRecordingChanged(boolean checked) {
                // A recording request with no open camera just puts the buttons back instead of
                // toggling.
                if (checked && !mCameraOpened) {
                    mCameraButtons.reset();
                    return;
                }
                toggleRecording();
            }

            @Override
            public void onTakePicture() {
                // Photos need an open camera; taps are ignored otherwise.
                if (!mCameraOpened)
                    return;
                final BitmapCallback bitmapCallback = new BitmapCallback() {
                    @Override
                    public void onBitmap(Bitmap b) {
                        savePhoto(b);
                    }
                };

                handleCameraEvent(bitmapCallback);
            }
        });
    }

    @Override
    public void captureBitmap(final BitmapCallback bitmapCallback) {
        mUsbCamera.captureBitmap(bitmapCallback);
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
        // A recording still running is ended through the same toggle, after resetting the buttons,
        // so its file is finished and scanned before the camera closes.
        if (mCameraButtons.isRecording()) {
            mCameraButtons.reset();
            toggleRecording();
        }
        disconnectVideoClient();
        closeCamera();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops pending MSG_CONNECT_ERROR messages so the handler does not reopen the camera after
        // the fragment has stopped.
        DeviceUtils.removeAllMessages(mHandler);
    }

    private void openCamera() {
        mCameraOpened = mUsbCamera.openCamera();
        if (mCameraOpened) {
            // With the hub setting on, capture runs alongside the preview; otherwise it is
            // explicitly stopped.
            if (HubStore.isHubEnabled()) {
                mUsbCamera.startCapture();
            } else {
                mUsbCamera.stopCapture();
            }
            setCameraDevice(mUsbCamera);
            mUsbCamera.startPreview();
            mUsbCamera.setPreviewCallBack(new PreviewCallback() {
                @Override
                public void onSizeChanged(int width, int height) {
                }

                @Override
                public void onFrame(byte[] data, int len, VideoFormat format) {
                    // Only RBG frames are decoded and drawn here, but every frame, whatever its
                    // format, ends the loading state.
                    if (format == VideoFormat.RBG) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, len);
                        mTextureView.drawBitmap(bitmap);
                    }
                    onLoadingFinished();
                }

                @Override
                public void onError() {
                    sendErrorMessage();
                    // Same recovery as a failed open: the handler closes and reopens the camera.
                    DeviceUtils.sendEmptyMessage(mHandler, MSG_CONNECT_ERROR);
                }
            });

            mUsbCamera.setOnH264FrameArrivedListener(new UsbCamera.H264FrameListener() {
                @Override
                public void onFrame(byte[] buff) {
                    // H.264 frames are dropped while no socket client exists.
                    if (mVideoClient != null) {
                        mVideoClient.sendBytes(buff);
                    }
                }
            });
        } else {
            sendErrorMessage();
            DeviceUtils.sendEmptyMessage(mHandler, MSG_CONNECT_ERROR);
        }
    }

    private void closeCamera() {
        if (mUsbCamera != null) {
            // Teardown stops capture and detaches both listeners before stopping the preview and
            // closing, so no frame callback runs against a closed camera.
            mUsbCamera.stopCapture();
            mUsbCamera.setPreviewCallBack(null);
            mUsbCamera.setOnH264FrameArrivedListener(null);
            mUsbCamera.stopPreview();
            mUsbCamera.close();
        }
    }

    private void connectVideoClient() {
        FragmentActivity context = getActivity();
        // A new client is built on every resume; the state listener below ignores every state
        // change.
        mVideoClient = new SocketClient(DeviceUtils.getServerAddress(context), ProtocolCodec.PORT_TEACHING);
        mVideoClient.setSocketName("videoForTeacher");
        mVideoClient.connect();
        mVideoClient.setOnConnectivityStateListener(new ConnectivityStateListener() {
            @Override
            public void onConnectivityStateChanged(int state, String detail) {
            }
        });
    }

    private void disconnectVideoClient() {
        if (mVideoClient != null) {
            mVideoClient.disconnect();
        }
    }

    private void toggleRecording() {
        // A fresh timestamped mp4 file is offered on every call; startRecord's result picks the
        // branch, and a false result is treated as the end of a recording.
        File file = new File(StoragePaths.getVideoDir(getActivity()), DeviceUtils.createFileName("mp4"));
        boolean err = mUsbCamera.startRecord(file);
        if (!err) {
            mChronometer.stop();
            sendEnabledSetting();
            // The path is read before stopRecord so the finished file can still be located.
            String filePath = mUsbCamera.getRecordPath();
            mUsbCamera.stopRecord();
            // The file is reported through onImageSaved only after the media scan completes, and
            // only when a path is known.
            if (!TextUtils.isEmpty(filePath)) {
                new MediaScanner(getActivity(), filePath, new MediaScanner.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        onImageSaved(filePath);
                    }
                });
            }
        } else {
            // Start recording
            // Start the chronometer
            mChronometer.start();
            sendDisabledSetting();
        }
    }

    /**
     * Static handler holding the fragment only through a weak reference, so queued messages do not
     * keep a destroyed fragment alive.
     */
    private static class FragmentHandler extends Handler {

        private WeakReference<Fragment> mOwnerRef = null;

        private FragmentHandler(Fragment context) {
            mOwnerRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // The owner is cast to UsbImageFragment, so this handler must only be created by that
            // fragment.
            UsbImageFragment context = (UsbImageFragment) mOwnerRef.get();
            // Reopen the camera after a connection error
            if (context != null && msg.what == MSG_CONNECT_ERROR) {
                context.closeCamera();
                context.openCamera();
            }
        }
    }
}
