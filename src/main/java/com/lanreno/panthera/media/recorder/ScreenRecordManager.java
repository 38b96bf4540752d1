/*
 * Drives screen recording from an activity: requestCapture asks the system for screen-capture
 * consent, the activity must pass its result to onActivityResult, and a granted consent starts
 * ScreenRecordService with the result code and data as extras. stop ends that service. The
 * singleton keeps the service intent it last built, so stop only acts after a start through this
 * same instance.
 */
package com.lanreno.panthera.media.recorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;

import com.lanreno.common.toast.ActivityUtils;
import com.lanreno.panthera.helper.DeviceUtils;
import com.lanreno.panthera.helper.FeatureFlags;

/**[ScreenRecord]屏幕录制
 * 驱动入口
 * 单例
 */
public class ScreenRecordManager {

    /**
     * Ties the consent dialog's result back to onActivityResult, which ignores results carrying
     * any other request code.
     */
    private static final int REQUEST_CODE = 12580;

    // Singleton instance
    private static volatile ScreenRecordManager mInstance = null;

    private Intent mServiceIntent = null;

    private ScreenRecordManager(){
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads from each creating one.
     */
    public static ScreenRecordManager getInstance(){
        if (mInstance == null){
            synchronized (ScreenRecordManager.class){
                if (mInstance == null){
                    mInstance = new ScreenRecordManager();
                }
            }
        }
        return mInstance;
    }

    public boolean isRunning(Context context){
        return ActivityUtils.isServiceRunning(context, ScreenRecordService.class.getName());
    }

    // The permission for ScreenCapture
    public void requestCapture(Activity activity){
        // A null activity or a disabled feature flag returns early, so no consent dialog is shown.
        if ((null == activity) || !FeatureFlags.isScreenRecordEnabled(activity)){
            return;
        }
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (mediaProjectionManager != null){
            Intent intent = mediaProjectionManager.createScreenCaptureIntent();
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    public void stop(Context context){
        stopRecordService(context);
    }

    // The response for launching ScreenRecordService from the permission
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data){
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // 禁止重复启动服务
        if (ActivityUtils.isServiceRunning(context, ScreenRecordService.class.getName())){
            return;
        }
        if (resultCode == Activity.RESULT_OK){
            // ResultCode = -1(RESULT_OK)
            startRecordService(context, resultCode, data);
        }
    }

    private void stopRecordService(Context context){
        // Null until startRecordService has run, so calling stop before any start does nothing.
        if (mServiceIntent == null){
            return;
        }
        if (isRunning(context)){
            context.stopService(mServiceIntent);
            // Clears the notification posted under the service's shared id as well as stopping the
            // service.
            DeviceUtils.cancelNotification(context, ScreenRecordService.SERVICE_NOTIFICATION_ID);
        }
    }

    private void startRecordService(Context context, int resultCode, Intent data){
        // Each start replaces the stored intent, so stopRecordService stops the service through
        // the latest one.
        mServiceIntent = new Intent(context, ScreenRecordService.class);

        mServiceIntent.putExtra("code", resultCode);
        mServiceIntent.putExtra("data", data);

        // From Android 8 a background start must use startForegroundService, and the service then
        // calls startForeground from its onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Oreo
            context.startForegroundService(mServiceIntent);
        } else {
            context.startService(mServiceIntent);
        }
    }
}
