/*
 * Runs the camera screen for a UVC camera, streaming H.264 to a teacher-side socket and recording
 * to files. The camera object is built on the first resume from stored preview size and format and
 * reused afterwards; onStop stops its preview and onDestroy closes it. Preview frames feed a YUV
 * encoder that exists only while the teacher side is connected, and it is rebuilt whenever the
 * frame length changes; its output goes both to the socket and, when ready, to the shared muxer. A
 * broadcast receiver, registered in onResume and unregistered in onPause, rebuilds the NV21
 * converter on a resolution change.
 */
package com.lanreno.panthera.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.lanreno.camera.CameraDevice2.BitmapCallback;
import com.lanreno.camera.CameraDevice2.PreviewCallback;
import com.lanreno.camera.VideoFormat;
import com.lanreno.camera.capture.UvcCamera;
import com.lanreno.common.image.NV21ToBitmapConverter;
import com.lanreno.component.sdk.camera.AvcParameter;
import com.lanreno.digilab.net.ConnectivityState;
import com.lanreno.digilab.net.ConnectivityState.ConnectivityStateListener;
import com.lanreno.digilab.net.SocketClient;
import com.lanreno.digilab.protocol.ProtocolCodec;
import com.lanreno.media.codec.MuxerManager;
import com.lanreno.media.codec.YuvEncoder;
import com.lanreno.media.store.MediaScanner;
import com.lanreno.panthera.config.HubStore;
import com.lanreno.panthera.config.UsbPictureStore;
import com.lanreno.panthera.helper.DeviceUtils;
import com.lanreno.panthera.helper.FeatureFlags;
import com.lanreno.panthera.helper.StoragePaths;
import com.lanreno.panthera.media.recorder.ScreenRecordManager;
import com.lanreno.panthera.widget.CameraButtons;

import java.io.File;
import java.nio.ByteBuffer;

public class UvcImageFragment extends ImageFragment {
    /**
     * Static flag cleared by every preview frame and, for the net app build, in onDestroy.
     */
    public static boolean blUvc = true;

    /**
     * Byte length of the frame the encoder was last built for; 0 forces a rebuild on the next
     * frame.
     */
    private int mFrameSize = 0;
    private int mTrackIndex = 0;
    private YuvEncoder mAvcEncoder = null;
    private UvcCamera mUsbCamera = null;
    private SocketClient mVideoClient = null;
    private NV21ToBitmapConverter mNV21ToBitmap = null;
    private boolean mTeacherSideConnected = false;
    /**
     * Becomes true once the first preview frame arrives; photo capture is refused until then.
     */
    private boolean blGetData = false;

    private ResolutionChangedReceiver mResolutionChangedReceiver = null;

    private class ResolutionChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;

            String action = intent.getAction();
            if (action != null) {
                // A resolution change replaces the converter so it matches the new frame size.
                if (action.equals("com.lanreno.uvc.resolution.changed")) {
                    mNV21ToBitmap = new NV21ToBitmapConverter(getActivity());
                }
            }
        }
    }

    public static UvcImageFragment newInstance() {
        return new UvcImageFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any screen recording in progress is stopped before this camera screen takes over.
        ScreenRecordManager.getInstance().stop(getActivity());
        mNV21ToBitmap = new NV21ToBitmapConverter(getActivity());
        blGetData = false;

        if (mCameraButtons != null) {
            mCameraButtons.setOnClickListener(new CameraButtons.ActionListener() {
                @Override
                public void onRecordingChanged(boolean checked) {
                    if (checked) {
                        // Unchecking calls stopRecording with true, which skips its is-recording
                        // check.
                        startRecording();
                    } else {
                        stopRecording(true);
                    }
                }

                @Override
                public void onTakePicture() {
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

        mResolutionChangedReceiver = new ResolutionChangedReceiver();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void captureBitmap(BitmapCallback bitmapCallback) {
        if (mUsbCamera != null && blGetData)
            mUsbCamera.captureBitmap(bitmapCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        int width = UsbPictureStore.getPreviewWidth();
        int height = UsbPictureStore.getPreviewHeight();
        // Stored setting picks YUYV frames when YUV is chosen, MJPEG otherwise.
        int dataFormat = UsbPictureStore.isCameraDataFormatYuv() ? UvcCamera.YUYV : UvcCamera.MJPEG;
        // The camera is built only once; later resumes reuse it, restarting preview and capture
        // that onStop stopped and reattaching the callback onStop cleared.
        if (mUsbCamera == null) {
            try {
                mUsbCamera = new UvcCamera(getActivity(), mTextureView, width, height, dataFormat);
                startCameraPreview();
            } catch (Exception e) {
                // A failed construction is only printed, leaving mUsbCamera null, so recording
                // requests are refused and photos skipped.
                e.printStackTrace();
            }
        } else {
            // Capture is restarted only when the hub is enabled; no stopCapture is needed since
            // onStop already stopped it.
            mUsbCamera.startBasePreview();
            if (HubStore.isHubEnabled()) {
                mUsbCamera.startCapture();
            }
            attachPreviewCallback();
        }

        connectVideoClient();

        IntentFilter intentFilter = new IntentFilter("com.lanreno.uvc.resolution.changed");
        DeviceUtils.registerReceiver(getActivity(), mResolutionChangedReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing false ends a recording only if the buttons show one running.
        stopRecording(false);
        disconnectVideoClient();
        stopEncoder();
        DeviceUtils.unregisterReceiver(getActivity(), mResolutionChangedReceiver);
    }

    @Override
    public void onStop() {
        stopCameraPreview();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        closeCamera();
        super.onDestroy();
        if (FeatureFlags.isLanrenoNetApp(getContext()))
            blUvc = false;
    }

    private void startCameraPreview() {
        if (HubStore.isHubEnabled()) {
            mUsbCamera.startCapture();
        } else {
            mUsbCamera.stopCapture();
        }
        setCameraDevice(mUsbCamera);
        mUsbCamera.startPreview();
        attachPreviewCallback();
    }

    private void stopCameraPreview() {
        if (mUsbCamera != null) {
            mUsbCamera.stopCapture();
            mUsbCamera.setPreviewCallBack(null);
            mUsbCamera.stopPreview();
        }
    }

    private void closeCamera() {
        if (mUsbCamera != null) {
            mUsbCamera.close();
        }
    }

    private void connectVideoClient() {
        FragmentActivity fragmentActivity = getActivity();
        // With an activity present and digilab disabled, no client is made; with no activity the
        // connection is still attempted.
        if(fragmentActivity != null && !FeatureFlags.isDigilabEnabled(fragmentActivity)){
            return;
        }

        mVideoClient = new SocketClient(DeviceUtils.getServerAddress(fragmentActivity), ProtocolCodec.PORT_TEACHING);
        mVideoClient.setSocketName("videoForTeacher");
        mVideoClient.connect();
        mVideoClient.setOnConnectivityStateListener(new ConnectivityStateListener() {
            @Override
            public void onConnectivityStateChanged(int state, String detail) {
                // CONNECTED marks the teacher side connected; DISCONNECTED marks it disconnected,
                // and mFrameSize is reset so the next connection restarts the encoder at the
                // current frame size.
                if (state == ConnectivityState.CONNECTED) {
                    mTeacherSideConnected = true;
                } else if (state == ConnectivityState.DISCONNECTED) {
                    mTeacherSideConnected = false;
                    // Zeroing the frame size guarantees the encoder is rebuilt once the teacher
                    // side reconnects.
                    mFrameSize = 0;
                }
            }
        });
    }

    private void disconnectVideoClient() {
        if (mVideoClient != null) {
            mVideoClient.disconnect();
        }
    }

    private void startEncoder() {
        // Does nothing if an encoder already exists, so callers stop it first to apply a new size.
        if (mAvcEncoder == null) {
            int width = mUsbCamera.getCameraManager().getPreviewWidth();
            int height = mUsbCamera.getCameraManager().getPreviewHeight();
            AvcParameter avcParameter = new AvcParameter();
            avcParameter.width = width;
            avcParameter.height = height;
            // Width and height come from the camera manager's current preview size; the rest of
            // the parameters keep AvcParameter's defaults except the 10 fps rate.
            avcParameter.frameRate = 10;
            mAvcEncoder = new YuvEncoder(avcParameter.width, avcParameter.height, avcParameter.frameRate, avcParameter.frameInterval, avcParameter.bitrateMode, avcParameter.profile, avcParameter.profileLevel);
            mAvcEncoder.setPixelFormatNv12();
            mAvcEncoder.setOnEncodeResponseListener(new YuvEncoder.YuvEncodeListener() {
                @Override
                public void onBufferEncoded(ByteBuffer buffer, MediaCodec.BufferInfo info) {
                    // Each encoded buffer is framed with the size captured when the encoder was
                    // built, then sent to the socket if one exists.
                    byte[] data = ProtocolCodec.encodeFrame(buffer, info, width, height);
                    if (mVideoClient != null) {
                        mVideoClient.sendBytes(data);
                    }

                    // The same buffer also goes to the shared muxer track while the muxer reports
                    // ready.
                    if (MuxerManager.getInstance().isReady()) {
                        MuxerManager.getInstance().writeSampleData(mTrackIndex, buffer, info);
                    }
                }

                @Override
                public void onFormatChanged(MediaFormat format) {

                }
            });
            mAvcEncoder.start();
        }
    }

    private void stopEncoder() {
        if (mAvcEncoder != null) {
            mAvcEncoder.stop();
            // Clearing the field lets startEncoder build a new encoder next time.
            mAvcEncoder = null;
        }
    }

    private final PreviewCallback mPreviewCallBack =
            new PreviewCallback() {
                @Override
                public void onSizeChanged(int width, int height) {
                }

                @Override
                public void onFrame(byte[] data, int len, VideoFormat format) {
                    blUvc = false;
                    blGetData = true;

                    // Every frame ends the loading state and marks data as available for photo
                    // capture.
                    onLoadingFinished();
                    // Restart the encoder when the frame size changes while the teacher side is connected
                    if (mTeacherSideConnected) {
                        // For example, if frames grow from 614400 to 1843200 bytes, the length
                        // mismatch stops the old encoder and builds one at the new preview size;
                        // equal lengths keep it running.
                        if (mFrameSize != len) {
                            mFrameSize = len;
                            stopEncoder();
                            startEncoder();
                        }
                    } else {
                        // Without a teacher connection the encoder is torn down on every frame, so
                        // nothing is queued below.
                        stopEncoder();
                    }
                    if (mAvcEncoder != null) {
                        mAvcEncoder.queueYuvFrame(data);
                    }
                }

                @Override
                public void onError() {
                    sendErrorMessage();
                }
            };

    private void startRecording() {
        // No camera means no recording: the buttons are put back and nothing starts.
        if (mUsbCamera == null) {
            mCameraButtons.reset();
            return;
        }
        // Start the chronometer
        mChronometer.start();
        sendDisabledSetting();

        // The file name comes from DeviceUtils with the "uvc" prefix, placed in the app's video
        // directory.
        File file = new File(StoragePaths.getVideoDir(getActivity()), DeviceUtils.createPrefixedFileName("uvc"));
        mUsbCamera.startRecording(file);
    }

    private void stopRecording(boolean video) {
        if (mCameraButtons == null) {
            return;
        }
        // From onPause (video false) this runs only while recording; from the button (video true)
        // it always runs.
        if (!mCameraButtons.isRecording() && !video) {
            return;
        }
        // Show/hide buttons
        mCameraButtons.reset();

        // Stop the chronometer
        mChronometer.stop();
        sendEnabledSetting();
        // Stop recording
        String filePath = mUsbCamera.stopRecording();
        // The file is reported through onImageSaved only after the media scan finishes, and only
        // when a path came back.
        if (!TextUtils.isEmpty(filePath)) {
            new MediaScanner(getActivity(), filePath, new MediaScanner.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    onImageSaved(filePath);
                }
            });
        }
    }

    private void attachPreviewCallback() {
        // The single mPreviewCallBack instance is reused on every attach, so its frame-size and
        // encoder state carry over between resumes.
        mUsbCamera.setPreviewCallBack(mPreviewCallBack);
    }
}
