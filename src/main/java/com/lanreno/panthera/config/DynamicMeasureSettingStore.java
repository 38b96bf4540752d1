/*
 * Persists measurement drawing settings (line width, text size and color) in the default MMKV
 * store, with one key per setting. Line width and text size are kept as strings, while color is
 * kept as an int, and every read falls back to a default when its key is unset.
 */
package com.lanreno.panthera.config;

import android.graphics.Color;

import com.tencent.mmkv.MMKV;

public class DynamicMeasureSettingStore {

    private static final String KEY_LINE_WIDTH = "com.lanreno.digilab.kv.DynamicMeasureSettingKV.linewidth";

    private static final String KEY_TEXT_SIZE = "com.lanreno.digilab.kv.DynamicMeasureSettingKV.textsize";

    private static final String KEY_COLOR_ID = "com.lanreno.digilab.kv.DynamicMeasureSettingKV.colorid";


    public static String getLineWidth() {
        // Stored as text, so no numeric check happens here; an unset key reads "2", and an unset
        // text size reads "18".
        return MMKV.defaultMMKV().getString(KEY_LINE_WIDTH, "2");
    }

    public static void setLineWidth(String width) {
        MMKV.defaultMMKV().putString(KEY_LINE_WIDTH, width);
    }

    public static String getTextSize() {
        return MMKV.defaultMMKV().getString(KEY_TEXT_SIZE, "18");
    }

    public static void setTextSize(String size) {
        MMKV.defaultMMKV().putString(KEY_TEXT_SIZE, size);
    }

    public static int getColorId() {
        // Holds a packed ARGB color int; an unset key reads Color.RED.
        return MMKV.defaultMMKV().getInt(KEY_COLOR_ID, Color.RED);
    }

    public static void setColorId(int colorId) {
        MMKV.defaultMMKV().putInt(KEY_COLOR_ID, colorId);
    }
}
