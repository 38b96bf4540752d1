/*
 * Keeps the floating screenshot button on screen for as long as the service runs. onCreate adds
 * the overlay button and makes each tap open ScreenShotActivity in a new task, and onDestroy
 * removes the button. The static helpers start the service only when overlay drawing is allowed,
 * or send an activity to the overlay-permission screen, and remember the intent that stop uses.
 */
package com.lanreno.panthera.media.screenshot;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import com.lanreno.common.toast.ActivityUtils;

/**[ScreenShot]截屏入口
 * 创建用户界面
 */
public class ScreenshotService extends Service {

    /**
     * Static and shared by all the helpers; it stays null until a start helper has run, so stop
     * before then does nothing.
     */
    private static Intent mServiceIntent = null;
    private ScreenshotFloatWindow mScreenshotFloatWindow = null;

    public static boolean isRunning(Context context){
        return ActivityUtils.isServiceRunning(context, ScreenshotService.class.getName());
    }

    public static void start(Context context){
        // Below Android 6 this helper does nothing, while startFromActivity starts the service
        // directly there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context)) {
            mServiceIntent = new Intent(context
                    , ScreenshotService.class);
            context.startService(mServiceIntent);
        }
    }


    public static void startFromActivity(Activity activity, int request){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(activity)) {
                // Opens the overlay-permission screen for this package without starting the
                // service; the caller receives the outcome through onActivityResult under its own
                // request code.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, request);
            }
            else {
                mServiceIntent = new Intent(activity, ScreenshotService.class);
                activity.startService(mServiceIntent);
            }
        }else {
            // Before Android 6 the overlay permission is granted at install, so the service starts
            // directly.
            mServiceIntent = new Intent(activity, ScreenshotService.class);
            activity.startService(mServiceIntent);
        }
    }

    public static void stop(Context context){
        if (mServiceIntent != null){
            context.stopService(mServiceIntent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mScreenshotFloatWindow = new ScreenshotFloatWindow(this);
        mScreenshotFloatWindow.setOnTapListener(new ScreenshotFloatWindow.OnTapListener() {
            @Override
            public void onTap() {
                Intent intent = new Intent(ScreenshotService.this, ScreenShotActivity.class);
                // Required because the activity is started from a service context, which has no
                // task of its own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroy() {
        if (mScreenshotFloatWindow != null) {
            // Takes the overlay off the screen; it was added to the window manager, so destroying
            // the service alone would not remove it.
            mScreenshotFloatWindow.removeFromWindow();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
