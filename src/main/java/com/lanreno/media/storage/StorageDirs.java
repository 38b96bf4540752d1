/*
 * Thin wrappers over the app-specific external directories that create them when missing.
 */
package com.lanreno.media.storage;

import android.content.Context;

import java.io.File;
import java.util.Objects;

public class StorageDirs {

    public static File ensureExternalFilesDir(Context context, String name) {
        File dir = context.getExternalFilesDir(name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File ensureExternalCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getCacheSiblingDir(Context context, String name) {
        // Goes one level up from the external cache dir and names a sibling there. The sibling is
        // not created, and requireNonNull throws when no external cache dir is available.
        File dir = Objects.requireNonNull(context.getExternalCacheDir()).getParentFile();
        return new File(dir, name);
    }


}
