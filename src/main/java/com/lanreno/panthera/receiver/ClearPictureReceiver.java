package com.lanreno.panthera.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanreno.media.e.MediaUtils;
import com.lanreno.panthera.d.StorageHelper;

import java.io.File;

public class ClearPictureReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        File pictureFolder = StorageHelper.getPictureDirectory(context);
        MediaUtils.clearDirectory(pictureFolder.getAbsolutePath());
    }
}
