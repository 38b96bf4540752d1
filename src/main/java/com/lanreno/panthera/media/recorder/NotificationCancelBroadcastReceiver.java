/*
 * Handles the broadcast from the recording notification: it stops ScreenRecordService and then
 * cancels the notification whose id arrives in the intent.
 */
package com.lanreno.panthera.media.recorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanreno.panthera.helper.DeviceUtils;

/**
 * The exit button of the screen recording notification: stops the recording service and removes
 * the notification named by the "notificationId" extra.
 */
public class NotificationCancelBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.stopService(new Intent(context, ScreenRecordService.class));
        // A missing extra yields -1, which is passed on unchanged.
        DeviceUtils.cancelNotification(context, intent.getIntExtra("notificationId", -1));
    }
}
