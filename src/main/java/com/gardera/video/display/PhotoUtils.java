/*
 * Static helpers that build a timestamped JPEG file name and clamp an integer.
 */
package com.gardera.video.display;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Common helpers.
 */
public class PhotoUtils {

    @SuppressLint("SimpleDateFormat")
    public static String createPhotoFileName() {
        long dateTaken = System.currentTimeMillis();
        Date date = new Date(dateTaken);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");
        // Stripping the dashes and colons leaves a fourteen-digit stamp plus .jpg, so two calls
        // within the same second give the same name.
        return (dateFormat.format(date) + ".jpg").replace("-", "").replace(":", "");
    }

    /**
     * If min exceeds max, max is returned.
     */
    public static int clamp(int x, int min, int max) {
        if (x < min) {
            x = min;
        }
        return x > max ? max : x;
    }
}
