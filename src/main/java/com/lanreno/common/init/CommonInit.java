/*
 * Process-wide singleton. init must run once before getContext or MMKV is used.
 */
package com.lanreno.common.init;

import android.content.Context;

import com.lanreno.common.toast.LogUtils;
import com.tencent.mmkv.MMKV;

/**
 * One-time set-up of the common module: keeps the application context, switches logging and starts MMKV.
 */
public class CommonInit {

    private static final CommonInit INSTANCE = new CommonInit();

    private Context mContext;

    public static CommonInit getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String baseDir, boolean logEnabled) {
        // Keeping the application context rather than the caller's context avoids holding on to an
        // activity after it is destroyed.
        mContext = context.getApplicationContext();
        LogUtils.setEnabled(logEnabled);
        MMKV.initialize(mContext);
    }

    /** The application context, or null before init. */
    public Context getContext() {
        return mContext;
    }
}
