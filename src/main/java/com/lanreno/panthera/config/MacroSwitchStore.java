/*
 * Persists which projection channel is on, macro or screen, as one int state, plus a big-screen
 * flag. setChannelOff reads the state through isMacroChannel and isScreenChannel before writing,
 * so it turns whichever channel is on into its matching off value.
 */
package com.lanreno.panthera.config;

import com.tencent.mmkv.MMKV;

public class MacroSwitchStore {
    private static final String KEY_CHANNEL_STATE = "com.lanreno.digilab.kv.MacroSwitchKV.channel";
    private static final String KEY_BIG_SCREEN = "com.lanreno.digilab.kv.MacroSwitchKV.big.screen";

    /**
     * All four states share KEY_CHANNEL_STATE; only the two ON values make a channel check return
     * true.
     */
    private static final int PROJECTION_MACRO_ON = 1;
    private static final int PROJECTION_SCREEN_ON = 2;
    private static final int PROJECTION_MACRO_OFF = 3;
    private static final int PROJECTION_SCREEN_OFF = 4;

    public static void setChannelMacroOn() {
        MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putInt(KEY_CHANNEL_STATE, PROJECTION_MACRO_ON);
    }

    public static void setChannelScreenOn() {
        MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putInt(KEY_CHANNEL_STATE, PROJECTION_SCREEN_ON);
    }

    public static void setChannelOff() {
        MMKV mmkv = MMKV.defaultMMKV();
        // If neither channel is on, nothing is written and the stored off state stays as it is.
        if(isMacroChannel())
            mmkv.putInt(KEY_CHANNEL_STATE, PROJECTION_MACRO_OFF);
        else if (isScreenChannel())
            mmkv.putInt(KEY_CHANNEL_STATE, PROJECTION_SCREEN_OFF);
    }

    public static boolean isMacroChannel() {
        MMKV mmkv = MMKV.defaultMMKV();
        // An unset key reads as an off value, so both checks return false until a channel has been
        // set on.
        return mmkv.getInt(KEY_CHANNEL_STATE, PROJECTION_MACRO_OFF) == PROJECTION_MACRO_ON;
    }

    public static boolean isScreenChannel() {
        MMKV mmkv = MMKV.defaultMMKV();
        return mmkv.getInt(KEY_CHANNEL_STATE, PROJECTION_SCREEN_OFF) == PROJECTION_SCREEN_ON;
    }

    /**
     * 比较屏幕宽度 判断是否使用大屏幕投屏
     * @param width 视图宽度
     * @param height 视图高度
     */
    public static void updateBigScreen(int width, int height) {
        // Only the width decides the result and height is ignored: 1024x600 stores true, while
        // 800x1280 stores false because 800 is not greater than 800.
        MMKV.defaultMMKV().putBoolean(KEY_BIG_SCREEN, width > 800);
    }

    /**
     * 获取是否大屏幕投屏
     */
    public static boolean isBigScreen() {
        return MMKV.defaultMMKV().getBoolean(KEY_BIG_SCREEN, false);
    }
}
