/*
 * Keeps a persisted image transform mode and folds each mirror or flip request into it.
 * updateTransferMode reads the current mode, derives the next one from the request flag, then
 * stores and returns it. getMode only reads the stored mode.
 */
package com.lanreno.panthera.config;

import com.tencent.mmkv.MMKV;

public class ImageTransferStore {
    private static final String KEY_IMAGE_TRANSFER_MODE = "com.lanreno.digilab.kv.ImageTransferKV.mode";

    public static final int MODE_NORMAL = 70;

    public static final int MODE_MIRROR = 71;
    public static final int MODE_MIRROR_RESET = 72;
    public static final int MODE_FLIP = 73;
    public static final int MODE_FLIP_RESET = 74;
    public static final int MODE_MIRROR_FLIP = 75;

    public static int updateTransferMode(int flag) {
        MMKV mmkv = MMKV.defaultMMKV();
        // Example: stored MODE_MIRROR (71) with flag MODE_FLIP (73) gives MODE_MIRROR_FLIP (75),
        // and MODE_MIRROR_FLIP with MODE_FLIP_RESET gives MODE_MIRROR.
        int mode = mmkv.getInt(KEY_IMAGE_TRANSFER_MODE, MODE_NORMAL);
        if (mode == MODE_NORMAL) {
            // From MODE_NORMAL the flag is stored as is, whatever value it holds.
            mode = flag;
        } else if ((mode == MODE_MIRROR && flag == MODE_FLIP) || (mode == MODE_FLIP && flag == MODE_MIRROR)) {
            mode = MODE_MIRROR_FLIP;
        } else if ((mode == MODE_MIRROR && flag == MODE_MIRROR_RESET) || (mode == MODE_FLIP&& flag == MODE_FLIP_RESET)) {
            mode = MODE_NORMAL;
        } else if (mode == MODE_MIRROR_FLIP && flag == MODE_FLIP_RESET) {
            mode = MODE_MIRROR;
        } else if (mode == MODE_MIRROR_FLIP && flag == MODE_MIRROR_RESET) {
            mode = MODE_FLIP;
        } else {
            // Any pair not matched above stores the flag itself. For example, MODE_MIRROR_FLIP
            // with MODE_MIRROR gives MODE_MIRROR.
            mode = flag;
        }
        mmkv.putInt(KEY_IMAGE_TRANSFER_MODE, mode);
        return mode;
    }

    public static int getMode() {
        return MMKV.defaultMMKV().getInt(KEY_IMAGE_TRANSFER_MODE, MODE_NORMAL);
    }
}
