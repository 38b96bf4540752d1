/*
 * Estimates how many pictures still fit by dividing the usable bytes of external storage by a
 * fixed size per picture.
 */
package com.gardera.video.thumbnail;

import android.os.Environment;

/**
 * How many more pictures the storage holds; capture goes ahead only while it is at least 1.
 */
public class ThumbnailCounter {

    /** Room counted for one picture, in bytes. */
    private static final long PICTURE_SIZE = 400000L;

    /** Pictures that fit in the usable space of external storage, -1 when it is not mounted. */
    public static int calculatePicturesRemaining() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return -1;
        }
        long usable = Environment.getExternalStorageDirectory().getUsableSpace();
        // Integer division rounds down: 1,000,000 usable bytes give 2 pictures and 399,999 give 0.
        // The min keeps the cast to int from wrapping on very large storage.
        return (int) Math.min(Integer.MAX_VALUE, usable / PICTURE_SIZE);
    }
}
