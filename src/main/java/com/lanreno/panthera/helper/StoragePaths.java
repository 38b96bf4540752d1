package com.lanreno.panthera.helper;

import android.content.Context;

import com.lanreno.media.file.FileUtils2;
import com.lanreno.media.storage.MediaDirs;

import java.io.File;

public class StoragePaths {
    /**
     * Each getter maps one app folder to a MediaDirs location; the names on each side differ, so
     * edit both with care.
     */
    public static File getWebDir(Context context) {
        File dir = MediaDirs.getCacheSiblingDir(context, "web");
        return dir;
    }

    public static File getPhotoDir(Context context) {
        File dir = MediaDirs.getExternalCacheDir(context);
        return dir;
    }

    public static File getVideoDir(Context context) {
        File dir = MediaDirs.getDcimAppDir(context);
        return dir;
    }

    public static File getDocDir(Context context) {
        File dir = MediaDirs.getDcimDir(context);
        return dir;
    }

    public static File getPicturesDir(Context context) {
        File dir = MediaDirs.getPicturesDir(context);
        return dir;
    }

    public static File getTempDir(Context context) {
        File dir = MediaDirs.getDocumentsDir(context);
        return dir;
    }

    /**
     * Recursively deletes the photo, temp and video directories and returns true only if all
     * three deletes succeed. Every call runs all three deletes because &=
     * does not short-circuit.
     */
    public static boolean deleteMediaDirs(Context context) {
        boolean ready = true;
        ready &= FileUtils2.deleteRecursively(getPhotoDir(context).getAbsolutePath());
        ready &= FileUtils2.deleteRecursively(getTempDir(context).getAbsolutePath());
        ready &= FileUtils2.deleteRecursively(getVideoDir(context).getAbsolutePath());
        return ready;
    }
}
