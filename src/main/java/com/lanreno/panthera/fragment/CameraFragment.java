/*
 * Shows a camera preview, encodes each preview frame to AVC, streams the encoded buffers to a
 * teaching server and also writes them to a shared muxer while recording. onResume opens a socket
 * client, registers a receiver for server commands and opens the camera. onPause closes the
 * camera, stops and drops the encoder, disconnects and unregisters, so each resume builds a fresh
 * encoder. The preview callback creates the encoder once the camera has chosen a size. Server
 * commands arriving at the receiver update MacroSwitchStore, and a macro-on command posts to a
 * handler that rebuilds the encoder at the new resolution.
 */
package com.lanreno.panthera.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lanreno.common.toast.BitmapUtils;
import com.lanreno.common.toast.ToastHelper;
import com.lanreno.component.sdk.camera.AvcParameter;
import com.lanreno.digilab.intent.DigilabBroadcaster;
import com.lanreno.digilab.net.ConnectivityState;
import com.lanreno.digilab.net.SocketClient;
import com.lanreno.digilab.protocol.CommandPacket;
import com.lanreno.digilab.protocol.DataPacket;
import com.lanreno.digilab.protocol.PacketImageSize;
import com.lanreno.digilab.protocol.ProtocolCodec;
import com.lanreno.media.codec.YuvEncoder;
import com.lanreno.media.codec.MuxerManager;
import com.lanreno.panthera.R;
import com.lanreno.panthera.activity.BaseActivity;
import com.lanreno.panthera.config.MacroSwitchStore;
import com.lanreno.panthera.config.PreferenceSettings;
import com.lanreno.panthera.helper.DeviceUtils;
import com.lanreno.panthera.helper.StoragePaths;
import com.lanreno.panthera.media.recorder.ScreenRecordManager;
import com.lanreno.panthera.widget.CameraButtons;
import com.lanreno.panthera.widget.CameraView;
import com.lanreno.panthera.widget.DisappearingDoodleView;
import com.lanreno.panthera.widget.NiceChronometer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.List;

public class CameraFragment extends Fragment
{
    /**
     * Message codes that the receiver posts to CameraHandler; MSG_MACRO_OFF is received but does
     * nothing.
     */
    private static final int MSG_MACRO_ON =     555;
    private static final int MSG_MACRO_OFF =    556;
    /**
     * Created lazily in onPreviewSizeChosen and set back to null whenever the preview is torn
     * down; while it is null, onFrame drops frames.
     */
    private YuvEncoder mAvcEncoder = null;
    private CameraView mCameraView = null;
    private CameraButtons mCameraButtons = null;
    private NiceChronometer mChronometer = null;
    /**
     * A new client is created on every resume; onPause disconnects it but keeps the reference.
     */
    private SocketClient mVideoClient = null;
    /**
     * The last output format reported by the encoder, handed to the muxer when recording starts;
     * it is null until the encoder first reports a format.
     */
    private MediaFormat mMediaFormat = null;
    /**
     * The track passed to writeSampleData; nothing in this class changes it from 0.
     */
    private int mTrackIndex = 0;
    /**
     * Preview size used outside big-screen mode; updateResolution overwrites both values.
     */
    private int mPreviewWidth = 320;
    private int mPreviewHeight = 240;
    private MacroChannelReceiver mMacroChannelReceiver = null;
    private Handler mHandler = null;

    public CameraFragment()
    {
    }

    public static CameraFragment newInstance()
    {
        return new CameraFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_camera, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        mCameraView = (CameraView) view.findViewById(R.id.camera);
        mCameraButtons = (CameraButtons) view.findViewById(R.id.cameraBtns);
        mChronometer = (NiceChronometer) view.findViewById(R.id.timer);
        // The doodle view is shown only when the laser pointer switch is on; otherwise it keeps
        // the visibility set in the layout.
        if(PreferenceSettings.isLaserPointerTeachingSwitchOn(this.getActivity())){
            DisappearingDoodleView disappearingDoodleView = (DisappearingDoodleView) view.findViewById(R.id.doodle_view);
            disappearingDoodleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        ScreenRecordManager.getInstance().stop(getActivity());
        mCameraButtons.setOnClickListener(new CameraButtons.ActionListener() {

            @Override
            public void onTakePicture()
            {
                takePicture();
            }

            @Override
            public void onRecordingChanged(boolean isRecording)
            {
                // The isRecording argument is ignored; toggleRecording takes the new state from
                // the muxer.
                toggleRecording();
            }
        });

        BaseActivity activity = (BaseActivity)getActivity();
        if(activity != null){
            activity.setOnToolBarStateChangedListener(new BaseActivity.OnToolBarStateChangedListener() {
                @Override
                public void onToolBarStateChanged(boolean isToolbarVisible) {
                    // The visibility flag is ignored, and the buttons are flipped on every toolbar
                    // change.
                    mCameraButtons.toggleVisibility();
                }
            });
        }

        // The no-argument Handler binds to the current thread's looper, here the main thread, so
        // macro messages are handled on the UI thread.
        mHandler = new CameraHandler(this);
        mMacroChannelReceiver = new MacroChannelReceiver();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The client connects to the server address from DeviceUtils on the teaching port; the
        // connectivity listener below ignores every state change.
        mVideoClient = new SocketClient(DeviceUtils.getServerIp(getActivity()), ProtocolCodec.PORT_TEACHING);
        mVideoClient.setSocketName("videoForTeacher");
        mVideoClient.connect();
        mVideoClient.setOnConnectivityStateListener(new ConnectivityState.ConnectivityStateListener() {
            @Override
            public void onConnectivityStateChanged(int state, String reason) {

            }
        });
        // This registration is paired with the unregister call in onPause, so the receiver is
        // active only while the fragment is resumed.
        DeviceUtils.registerReceiver(getActivity(), mMacroChannelReceiver, DigilabBroadcaster.createMacroChannelFilter());
        applyPreviewSize();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if(mCameraView != null)
        {
            // The camera is closed and the encoder is discarded; the next resume reopens the
            // camera, and its first preview size builds a new encoder.
            mCameraView.closeCamera();
        }

        if(mAvcEncoder != null){
            mAvcEncoder.stop();
            mAvcEncoder = null;
        }

        if(mVideoClient != null){
            mVideoClient.disconnect();
        }
        DeviceUtils.unregisterReceiver(getActivity(), mMacroChannelReceiver);
    }

    @Override
    public void onDestroy() {
        // If the fragment is destroyed while still recording, the shared muxer is closed here
        // because toggleRecording never ran to close it.
        if(mCameraButtons != null && mCameraButtons.isRecording()){
            MuxerManager.getInstance().close();
        }
        if(getActivity() != null){
            if(PreferenceSettings.isPushIpSwitchOn(getActivity())){
                DeviceUtils.reportCameraIpAddress();
            }
        }
        super.onDestroy();
    }

    /**
     * Both getters delegate to mCameraView, so they need onViewCreated to have run first.
     */
    public List<Camera.Size> getSupportedPreviewSizes()
    {
        return mCameraView.getSupportedPreviewSizes();
    }

    public Camera.Size getCameraSize()
    {
        return mCameraView.getCameraSize();
    }

    private void applyPreviewSize()
    {
        // Big-screen mode forces 352x288 and ignores the stored size; otherwise the defaults open
        // the camera at 320x240.
        if(MacroSwitchStore.isBigScreen())
        {
            setPreviewSize(352, 288);
        }else{
            setPreviewSize(mPreviewWidth, mPreviewHeight);
        }
    }

    private void setPreviewSize(int width, int height){
        if(mCameraView != null)
        {
            mCameraView.openCamera(width, height);
            setupPreviewCallback();
        }
    }

    /**
     * Refuses to run while recording. Otherwise it detaches the preview callback, stops the
     * preview and discards the encoder, then reinstalls the callback so the next chosen size
     * creates a new encoder, and only then asks the view for the new size.
     */
    private void switchResolution()
    {
        if(mCameraButtons.isRecording())
        {
            ToastHelper.showMessageRes(getActivity(), R.string.cannot_switch_resolution);
            return;
        }
        if(mCameraView != null)
        {
            mCameraView.setOnPreviewCallback(null);
            mCameraView.getCamera().stopPreview();
            if(mAvcEncoder != null)
            {
                mAvcEncoder.stop();
                mAvcEncoder = null;
            }
            setupPreviewCallback();
        }
        if(MacroSwitchStore.isBigScreen())
        {
            if(mCameraView != null)
            {
                mCameraView.updateResolution(352, 288);
            }
        }else{
            mCameraView.updateResolution(mPreviewWidth, mPreviewHeight);
        }
    }

    /**
     * The stored size takes effect only outside big-screen mode; in big-screen mode it is kept for
     * later while 352x288 is applied.
     */
    public void updateResolution(int width, int height)
    {
        mPreviewWidth = width;
        mPreviewHeight = height;

        switchResolution();
    }

    /**
     * Called from both setPreviewSize and switchResolution, and synchronized so that two installs
     * never run at once.
     */
    private synchronized void setupPreviewCallback()
    {
        mCameraView.setOnPreviewCallback(new CameraView.PreviewCallback()
        {
            @Override
            public void onPreviewSizeChosen(final int width, final int height)
            {
                // Only the first size chosen after the encoder is cleared builds an encoder; later
                // calls keep the existing one even when the size differs.
                if (mAvcEncoder == null)
                {
                    AvcParameter parameter = new AvcParameter();
                    parameter.width = width;
                    parameter.height = height;
                    // The frame rate is fixed at 10, and the interval, bitrate mode, profile and
                    // level keep the AvcParameter defaults.
                    parameter.frameRate = 10;
                    mAvcEncoder = new YuvEncoder(parameter.width,
                            parameter.height,
                            parameter.frameRate,
                            parameter.frameInterval,
                            parameter.bitrateMode,
                            parameter.profile,
                            parameter.profileLevel);

                    mAvcEncoder.setOnEncodeResponseListener(new YuvEncoder.YuvEncodeListener()
                    {
                        @Override
                        public void onBufferEncoded(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo)
                        {
                            // Buffers go to the server only while the macro channel is active and
                            // to the muxer only while it is ready; one buffer may go to both. The
                            // width and height sent are those captured when the encoder was built.
                            if(mVideoClient != null && MacroSwitchStore.isMacroChannel())
                            {
                                byte[] payload = ProtocolCodec.encodeFrame(byteBuffer, bufferInfo, width, height);
                                mVideoClient.sendBytes(payload);
                            }
                            if(MuxerManager.getInstance().isReady())
                            {
                                MuxerManager.getInstance().writeSampleData(mTrackIndex, byteBuffer, bufferInfo);
                            }
                        }

                        @Override
                        public void onFormatChanged(MediaFormat mediaFormat)
                        {
                            mMediaFormat = mediaFormat;
                        }
                    });
                    mAvcEncoder.start();
                }
            }

            @Override
            public void onFrame(byte[] data)
            {
                // Frames that arrive before an encoder exists, or after it has been cleared, are
                // dropped.
                boolean isReady = (mAvcEncoder != null && data != null);
                if(isReady)
                {
                    mAvcEncoder.queueYuvFrame(data);
                }
            }
        });
    }

    private void takePicture()
    {
        Bitmap bitmap = mCameraView.getBitmap();
        File outputFile = new File(StoragePaths.getPicturesDir(getActivity()), DeviceUtils.createFileName("jpg"));
        BitmapUtils.saveBitmap(bitmap, outputFile);
        ToastHelper.showMessage(getActivity(), "Saved as " + outputFile.getPath());
    }

    private void toggleRecording()
    {
        // The muxer decides whether this call starts or stops recording; on stop, the toast shows
        // the path the muxer reports, then the muxer is closed.
        File outputFile = new File(StoragePaths.getPicturesDir(getActivity()), DeviceUtils.createFileName("mp4"));
        boolean isRecording = MuxerManager.getInstance().toggleRecording(outputFile.getAbsolutePath(), mMediaFormat);
        mCameraButtons.setRecordingState(isRecording);

        if(isRecording)
        {
            mChronometer.start();
        }else{
            ToastHelper.showMessage(getActivity(), "Saved as " + MuxerManager.getInstance().getFilepath());
            mChronometer.stop();
            MuxerManager.getInstance().close();
        }
    }

    /**
     * Acts only on teacher-server command broadcasts that carry a DataPacket with cmdType 1 and a
     * parsed item; everything else is ignored.
     */
    public class MacroChannelReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent){
            if(intent == null){
                return;
            }
            // A missing extra reads as 0 and matches no case.
            int type = intent.getIntExtra("connectivity_Flags", 0);
            switch (type)
            {
                case ConnectivityState.FLAGS_TEACHER_SERVER_COMMAND_ARRIVED:
                    DataPacket packet = intent.getParcelableExtra("com.lanreno.sdk.protocol.DataPacket");
                    if(packet != null) {
                        int cmdType = packet.cmdType;
                        if (cmdType == 1) {
                            CommandPacket cmdPacket = new CommandPacket();
                            cmdPacket.parse(packet.data);
                            if(cmdPacket.item != null){
                                // Macro-on is checked first, then screen-on, then off, so only the
                                // first matching state is applied.
                                if (cmdPacket.isProjectionMacroOn()) {
                                    PacketImageSize imageSize = new PacketImageSize(cmdPacket);
                                    // The store is updated before the message is posted, so
                                    // switchResolution on the handler already sees the new
                                    // big-screen state.
                                    MacroSwitchStore.setChannelMacroOn();
                                    MacroSwitchStore.updateBigScreen(imageSize.getWidth(), imageSize.getHeight());
                                    DeviceUtils.sendMessage(mHandler, MSG_MACRO_ON, imageSize);
                                }else if (cmdPacket.isProjectionScreenOn()){
                                    // Screen-on changes only the store; the resolution is left as
                                    // it is.
                                    MacroSwitchStore.setChannelScreenOn();
                                }else if (cmdPacket.isProjectionOff()){
                                    MacroSwitchStore.setChannelOff();
                                    DeviceUtils.sendMessage(mHandler, MSG_MACRO_OFF);
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Holds the fragment weakly so a pending message does not keep a destroyed fragment alive;
     * once the fragment is collected, messages are dropped.
     */
    private static class CameraHandler extends Handler {
        private WeakReference<Fragment> mOwnerRef = null;

        private CameraHandler(Fragment out){
            mOwnerRef = new WeakReference<Fragment>(out);
        }

        @Override
        public void handleMessage(Message msg) {
            CameraFragment terminal = (CameraFragment)mOwnerRef.get();
            if(terminal != null){
                switch (msg.what)
                {
                    case MSG_MACRO_ON:
                        terminal.switchResolution();
                        break;
                    case MSG_MACRO_OFF:
                        break;
                }
            }
        }
    }
}
