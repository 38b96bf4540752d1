/*
 * Captures the screen through a MediaProjection, encodes it to H.264 with MediaCodec and streams
 * the encoded frames over a socket. onCreate posts the foreground notification, opens the socket
 * and fixes the capture size. onStartCommand turns the consent extras into a projection and starts
 * the single RecordThread. That thread sets up the encoder and virtual display, drains encoded
 * output until mIsRunning is cleared or the codec fails, then releases codec, display and
 * projection. onDestroy only clears mIsRunning and disconnects the socket, leaving the freeing of
 * capture resources to the recorder thread.
 */
package com.lanreno.panthera.media.recorder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Surface;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.lanreno.common.toast.BroadcastHelper;
import com.lanreno.digilab.net.ConnectivityState;
import com.lanreno.digilab.net.SocketClient;
import com.lanreno.digilab.protocol.ProtocolCodec;
import com.lanreno.panthera.R;
import com.lanreno.panthera.config.MacroSwitchStore;
import com.lanreno.panthera.config.PreferenceSettings;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**[ScreenRecord]屏幕录制
 * 1. 请求录屏权限
 * 2. MediaProjection 录屏
 * 3. MediaCodec 编码
 */
public class ScreenRecordService extends Service {

    /**
     * Action set on the broadcast sent by the notification's exit button.
     */
    private static final String ACTION_NOTIFICATION_CANCEL = "com.lanreno.notification.cancel";
    /**
     * Public so ScreenRecordManager can cancel this same notification after stopping the service.
     */
    public static final int SERVICE_NOTIFICATION_ID = 2184;
    private static final String DEFAULT_CHANNEL_ID = "com.lanreno.digilab.media.recorder.ScreenRecordService";
    private static final String DEFAULT_CHANNEL_NAME = "ScreenRecorder";

    // The clarity of screen
    private static final int[][] SMALL_SCREEN_RESOLUTIONS = {{800, 600}, {1280, 720}};
    /**
     * Rows are {width, height} indexed by the clarity preference level, so that level must be 0 or
     * 1.
     */
    private static final int[][] BIG_SCREEN_RESOLUTIONS = {{1280, 720}, {1920, 1080}};

    // Recorder core
    private RecordThread mScreenRecorderThread = null;
    /**
     * These defaults are overwritten in onCreate from the clarity tables before the recorder
     * thread is created.
     */
    private int mScreenWidth = 800;     // Screen resolutions
    private int mScreenHeight = 480;    // Screen resolutions
    private MediaProjection mMediaProjection = null;

    private MediaCodec mMediaCodec = null;      // Encoder
    private VirtualDisplay mVirtualDisplay = null;
    /**
     * Set on the main thread and read by the recorder thread's drain loop; clearing it in
     * onDestroy ends that loop, as does a codec left in an unusable state.
     */
    private volatile boolean mIsRunning = false;

    private SocketClient mVideoClient = null;

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs first in onCreate because a service started with startForegroundService must call
        // startForeground soon after starting.
        startForegroundNotification();

        // Socket that carries the encoded frames
        mVideoClient = new SocketClient(BroadcastHelper.getServerHost(this), ProtocolCodec.PORT_TEACHING);
        mVideoClient.setSocketName("ScreenRecordForTeacher");
        mVideoClient.connect();
        mVideoClient.setOnConnectivityStateListener(new ConnectivityState.ConnectivityStateListener() {
            @Override
            public void onConnectivityStateChanged(int connectivityState, String errorMessage) {
            }
        });

        // Create thread
        mScreenWidth = getWidth();
        // Size is read once per service instance, so a later change to the clarity preference
        // applies only after the service is created again.
        mScreenHeight = getHeight();
        // Created but not started; onStartCommand starts it once a projection exists.
        mScreenRecorderThread = new RecordThread();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(null != intent){
            // "code" and "data" are the extras put by ScreenRecordManager.startRecordService; a
            // missing code falls back to -1.
            int resultCode = intent.getIntExtra("code", -1);
            Intent resultData = intent.getParcelableExtra("data");
            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager)getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            if (null != mediaProjectionManager && null != resultData){
                // The consent data from the dialog is exchanged for the projection the recorder
                // thread captures from.
                mMediaProjection = mediaProjectionManager.getMediaProjection(resultCode, resultData);
            }
            // mIsRunning keeps a second onStartCommand from calling start again on the same
            // Thread, which would throw IllegalThreadStateException.
            if (null != mMediaProjection && !mIsRunning){
                mIsRunning = true;
                mScreenRecorderThread.start();
            }
        }
        return super.onStartCommand(intent, flags, START_STICKY);
    }

    @Override
    public void onDestroy() {
        // Ends the drain loop; the recorder thread then calls release itself, so the codec and
        // projection are freed off the main thread.
        mIsRunning = false;
        if (null != mVideoClient){
            mVideoClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Reads the first column of the chosen table: a big screen at level 1 gives 1920, a small one
     * at level 0 gives 800. A level outside 0..1 throws ArrayIndexOutOfBoundsException.
     */
    public int getWidth(){
        boolean isBigScreen = MacroSwitchStore.isBigScreen();
        int level = PreferenceSettings.getProjectionScreenClarity(this);
        if (isBigScreen) {
            return BIG_SCREEN_RESOLUTIONS[level][0];
        } else{
            return SMALL_SCREEN_RESOLUTIONS[level][0];
        }
    }

    /**
     * Same lookup as getWidth on the second column: a big screen at level 1 gives 1080, a small
     * one at level 0 gives 600.
     */
    public int getHeight(){
        boolean isBigScreen = MacroSwitchStore.isBigScreen();
        int level = PreferenceSettings.getProjectionScreenClarity(this);
        if (isBigScreen) {
            return BIG_SCREEN_RESOLUTIONS[level][1];
        } else{
            return SMALL_SCREEN_RESOLUTIONS[level][1];
        }
    }

    protected void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from Android 8; on older versions the builder's
            // channel id is ignored.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            String channelId = DEFAULT_CHANNEL_ID;
            String channelName = DEFAULT_CHANNEL_NAME;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            // Vibration and sound are switched off so this high-importance, ongoing notification
            // does not alert the user.
            notificationChannel.enableVibration(false);
            notificationChannel.setVibrationPattern(new long[] {0});
            notificationChannel.setSound(null, null);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (null != notificationManager) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        Intent intentCancel = new Intent(this, NotificationCancelBroadcastReceiver.class);
        intentCancel.setAction(ACTION_NOTIFICATION_CANCEL);
        intentCancel.putExtra("notificationId", SERVICE_NOTIFICATION_ID);   // id > 0
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 1, so the
        // extras are always current; from Android 12 the intent must also say it is immutable.
        PendingIntent pendingIntentCancel = PendingIntent.getBroadcast(this, 1, intentCancel, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Render the notification UI
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.layout_notification);
        // Tapping the exit view in the custom layout sends the cancel broadcast carrying this
        // notification's id.
        remoteViews.setOnClickPendingIntent(R.id.exit, pendingIntentCancel);
        // Ongoing, so the user cannot swipe it away; the custom layout is shown inside the
        // standard system decoration.
        Notification notification = new NotificationCompat.Builder(this, DEFAULT_CHANNEL_ID)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(remoteViews)
                .setOngoing(true)
                .setSmallIcon(R.mipmap.ic_notify)
                .build();
        // Same id that ScreenRecordManager cancels when it stops the service.
        startForeground(SERVICE_NOTIFICATION_ID, notification);
    }

    /**
     * 1. MediaFormat 设置媒体格式
     * 2. 选择媒体编码器
     * 3. 创建 MediaCodec
     * 4. 创建虚拟屏
     * 5. 将虚拟屏的数据渲染到编码器的输入 Surface
     */
    private void startEncoding(MediaProjection mediaProjection) {
        // Returning here leaves mMediaCodec null, so drainEncoderOutput returns at once and the
        // thread goes straight to release.
        if(null == mediaProjection){
            return;
        }

        // 根据屏幕分辨率设置媒体参数
        MediaCodecInfo mediaCodecInfo = findAvcEncoder();
        // A device with no AVC encoder ends the same way: no codec, and the thread finishes.
        if (mediaCodecInfo == null){
            return;
        }
        MediaCodecInfo.CodecCapabilities codecCapabilities = mediaCodecInfo.getCapabilitiesForType("video/avc");
        MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", mScreenWidth, mScreenHeight);
        // Surface input means frames come from the virtual display rather than from buffers queued
        // by this code.
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
        // Three bits per pixel per second: 1280×720 gives 1280*3*720 = 2,764,800 bps, and
        // 1920×1080 gives 6,220,800 bps.
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mScreenWidth * 3 * mScreenHeight);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 10);
        // A key frame every second, which at 10 fps is about every tenth frame, so a receiver
        // joining mid-stream can start decoding within a second.
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        // Highest level the encoder supports for the chosen profile
        int defaultProfile = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? MediaCodecInfo.CodecProfileLevel.AVCProfileMain : MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        mediaFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
        // Keeps the largest level listed for defaultProfile, starting from 1: entries (Main, 256)
        // and (Main, 512) give 512, and with no matching entry the level stays 1. AVC level
        // constants grow with the level, so a larger value is a higher level.
        int defaultLevel = 1;
        for (MediaCodecInfo.CodecProfileLevel codecProfileLevel : codecCapabilities.profileLevels){
            if (codecProfileLevel.profile == defaultProfile && codecProfileLevel.level > defaultLevel){
                defaultLevel = codecProfileLevel.level;
            }
        }
        mediaFormat.setInteger(MediaFormat.KEY_LEVEL, defaultLevel);

        try {
            // 创建媒体编码器，基于格式信息来配置编码器
            mMediaCodec = MediaCodec.createByCodecName(mediaCodecInfo.getName());
            // Configured as an encoder with no output surface, so encoded data is read from output
            // buffers in drainEncoderOutput.
            mMediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            // The input surface must be created after configure and before start, as MediaCodec
            // requires.
            Surface surface = mMediaCodec.createInputSurface();
            // From Android 14 a projection gives no virtual display until a callback is registered.
            mediaProjection.registerCallback(new MediaProjection.Callback() {}, new Handler(Looper.getMainLooper()));
            // (name, width, height, density, flags, surface, callback, handler)
            mVirtualDisplay = mediaProjection.createVirtualDisplay(
                    "display",
                    mScreenWidth, mScreenHeight,
                    1,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    surface,
                    null, null);

            // Once started, the codec encodes whatever the mirroring virtual display renders into
            // its input surface.
            mMediaCodec.start();
        }catch (Exception e){
            // A failure is only logged and run still goes on to drainEncoderOutput, which returns
            // at once if mMediaCodec is null.
            e.printStackTrace();
        }
    }

    private static MediaCodecInfo findAvcEncoder() {
        // Walks codecs in list order and returns the first encoder listing "video/avc", compared
        // case-insensitively, or null if there is none.
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (!codecInfo.isEncoder()) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
                if ("video/avc".equalsIgnoreCase(type)) {
                    return codecInfo;
                }
            }
        }
        return null;
    }

    /**
     * Get the encode media data from the MediaCodec
     */
    private void drainEncoderOutput() {
        // A zero timeout makes dequeueOutputBuffer poll without waiting.
        long STEP = 0;

        final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // Each time the inner loop finds no output ready, the outer loop fetches the buffer array
        // again and resumes polling without sleeping.
        while (mIsRunning) {
            try {
                if (null == mMediaCodec) {
                    return;
                }
                // Output buffers come from the array-based API, so the array must be refreshed on
                // INFO_OUTPUT_BUFFERS_CHANGED.
                ByteBuffer[] encoderOutputBuffers = mMediaCodec.getOutputBuffers();

                while (mIsRunning) {
                    final int encoderOutputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, STEP);
                    // Nothing ready yet, so control goes back to the outer loop.
                    if (encoderOutputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        break;
                    } else if (encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        encoderOutputBuffers = mMediaCodec.getOutputBuffers();
                    } else if (encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // Subsequent data will conform to new format.
                    } else if(encoderOutputBufferIndex >= 0){
                        // Buffers with size 0 carry no data and are only handed back to the codec.
                        if (0 != bufferInfo.size){
                            final ByteBuffer encoderOutputBuffer = encoderOutputBuffers[encoderOutputBufferIndex];
                            ((Buffer) encoderOutputBuffer).position(bufferInfo.offset);
                            ((Buffer) encoderOutputBuffer).limit(bufferInfo.offset + bufferInfo.size);
                            // Frames are sent only while the screen-channel switch is on;
                            // otherwise they are dropped, but the buffer is still released so the
                            // codec keeps producing.
                            if ((null != mVideoClient) && MacroSwitchStore.isScreenChannel()) {
                                byte[] h264Frame = ProtocolCodec.encodeFrame(encoderOutputBuffer, bufferInfo, mScreenWidth, mScreenHeight);
                                mVideoClient.sendBytes(h264Frame);
                            }
                        }
                        // Return buffer to encoder
                        mMediaCodec.releaseOutputBuffer(encoderOutputBufferIndex, false);
                    }
                }
            }catch (IllegalStateException e){
                // IllegalStateException means the codec is not in a usable state, so the loop ends
                // and run moves on to release; any other exception is logged and polling goes on.
                e.printStackTrace();
                return;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void release() {
        // The codec is stopped and released before the virtual display that draws into its input
        // surface.
        if (null != mMediaCodec) {
            // Release media codec resources
            mMediaCodec.stop();     // Stop recording
            mMediaCodec.release();
            mMediaCodec = null;
        }

        if (null != mVirtualDisplay) {
            // Release virtual display resources
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }

        if (null != mMediaProjection) {
            // Release OS MediaProjection resources
            mMediaProjection.stop();
            mMediaProjection = null;
        }
        mScreenRecorderThread = null;
    }

    private class RecordThread extends Thread{
        @Override
        public void run() {
            // Does the whole recording on this thread in order: set up the encoder, drain it until
            // stopped, then free the resources.
            super.run();
            // Work the thread
            startEncoding(mMediaProjection);
            drainEncoderOutput();
            release();
        }
    }
}
