/*
 * Resolves media directories and creates them when they are missing, either under the shared
 * external storage root or in the app's own external files area. The app's label, read from its
 * label resource, names the per-app folders. getDcimDir chooses between the two areas based on
 * whether the legacy storage model applies.
 */
package com.lanreno.media.storage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class MediaDirs {

    private static File getExternalAppRootDir(Context context) {
        String appLabel = getAppLabel(context);
        // With the label "Cam" this gives <external root>/Cam.
        return ensureDirExists(new File(Environment.getExternalStorageDirectory(), appLabel));
    }

    public static File getDcimAppDir(Context context) {
        // Unlike getDcimDir, this always uses the shared DCIM folder: the label "Cam" gives
        // <external root>/DCIM/Cam.
        String appLabel = String.format("DCIM/%s", getAppLabel(context));
        return ensureDirExists(new File(Environment.getExternalStorageDirectory(), appLabel));
    }

    // legacy storage: ENV_ROOT/<app label>/DCIM, otherwise the app's external files DCIM dir
    public static File getDcimDir(Context context) {
        if(isExternalStorageLegacy()){
            File rootDir = getExternalAppRootDir(context);
            return ensureDirExists(new File(rootDir, Environment.DIRECTORY_DCIM));
        }
        return StorageDirs.ensureExternalFilesDir(context, Environment.DIRECTORY_DCIM);
    }

    public static File getDocumentsDir(Context context) {
        File externalDir = Environment.getExternalStorageDirectory();
        return ensureDirExists(new File(externalDir, Environment.DIRECTORY_DOCUMENTS));
    }

    public static File getPicturesDir(Context context) {
        File externalDir = Environment.getExternalStorageDirectory();
        return ensureDirExists(new File(externalDir, Environment.DIRECTORY_PICTURES));
    }


    public static File getCacheSiblingDir(Context context, String name) {
        return StorageDirs.getCacheSiblingDir(context, name);
    }

    public static File getExternalCacheDir(Context context) {
        return StorageDirs.ensureExternalCacheDir(context);
    }

    /**
     * The result of mkdirs is ignored, so the same File is returned whether or not creation
     * succeeded.
     */
    private static File ensureDirExists(File dir) {
        if(!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static String getAppLabel(Context context){
        PackageInfo packageInfo;
        try {
            // Reads the label through its resource id; if the package is not found, the error is
            // logged and null is returned.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static boolean isExternalStorageLegacy(){
        // Below Android Q the legacy model always applies; from Q on it depends on what the
        // platform reports for this app.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Environment.isExternalStorageLegacy();
    }


}
