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
        return MediaDirs.getCacheSiblingDir(context, "web");
    }

    public static File getPhotoDir(Context context) {
        return MediaDirs.getExternalCacheDir(context);
    }

    public static File getVideoDir(Context context) {
        return MediaDirs.getDcimAppDir(context);
    }

    public static File getDocDir(Context context) {
        return MediaDirs.getDcimDir(context);
    }

    public static File getPicturesDir(Context context) {
        return MediaDirs.getPicturesDir(context);
    }

    public static File getTempDir(Context context) {
        return MediaDirs.getDocumentsDir(context);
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
