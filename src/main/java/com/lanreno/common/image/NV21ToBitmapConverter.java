/*
 * Holds only the context given to its constructor and has no other state.
 */
package com.lanreno.common.image;

import android.content.Context;

/**
 * Turns NV21 camera frames into bitmaps; the callers only create it.
 */
public class NV21ToBitmapConverter {

    private final Context mContext;

    public NV21ToBitmapConverter(Context context) {
        mContext = context;
    }
}
