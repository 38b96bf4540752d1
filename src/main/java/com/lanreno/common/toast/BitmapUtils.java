/*
 * Saves a bitmap to a file, choosing PNG or JPEG by the file name and creating missing parent
 * folders first.
 */
package com.lanreno.common.toast;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtils {

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, new File(path));
    }

    /** Writes the bitmap as PNG when the name ends in .png, otherwise as JPEG. */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return false;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // The match ignores case, so photo.PNG is written as PNG. Any other name, even photo.webp,
        // is written as JPEG.
        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            // Returns compress's own result. PNG ignores the quality value, while JPEG gets the
            // highest quality.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            LogUtils.logThrowable(BitmapUtils.class, e, "saving %s", file);
            return false;
        }
    }
}
