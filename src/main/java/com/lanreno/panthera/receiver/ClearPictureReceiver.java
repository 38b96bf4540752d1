/*
 * Deletes the app's pictures folder and everything in it whenever this receiver gets any
 * broadcast, without reading the intent.
 */
package com.lanreno.panthera.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanreno.media.file.FileUtils2;
import com.lanreno.panthera.helper.StoragePaths;

import java.io.File;

public class ClearPictureReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        File pictureFolder = StoragePaths.getPicturesDir(context);
        FileUtils2.deleteRecursively(pictureFolder.getAbsolutePath());
    }
}
