package com.lanreno.teaching;

import com.lanreno.digilab.protocol.ProtocolCodec;
import com.tencent.mmkv.MMKV;

public class TeachingModeStore {

    /**
     * One key in the default store holds the mode; TEACHING_MODE_NONE when absent.
     */
    private static final String KEY_TEACHING_MODE = "com.lanreno.digilab.utils.TeachingKV";

    public static void setMode(int mode) {
        MMKV.defaultMMKV().putInt(KEY_TEACHING_MODE, mode);
    }

    public static int getMode(){
        return MMKV.defaultMMKV().getInt(KEY_TEACHING_MODE, ProtocolCodec.TEACHING_MODE_NONE);
    }
}
