/*
 * Persists overlay settings for the cross line, grid, scale bar and date watermark in the default
 * MMKV store, with one key per setting. The color getters use the Context only to resolve the
 * fallback color resource. Scale bar font size is stored as an index and mapped through FONT_SIZES
 * on read. clear removes most of these keys, so later reads return their defaults.
 */
package com.lanreno.panthera.config;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.lanreno.panthera.R;
import com.tencent.mmkv.MMKV;

public class RulerStore {
    // 交叉线
    private static final String CROSS_LINE_VISIBILITY = "com.lanreno.digilab.kv.RulerKV_cross_line_visibility";
    private static final String CROSS_LINE_COLOR = "com.lanreno.digilab.kv.RulerKV_cross_line_color";
    private static final String CROSS_LINE_LOCATION = "com.lanreno.digilab.kv.RulerKV_cross_line_location";

    // 网格线
    private static final String GRID_LINE_VISIBILITY = "com.lanreno.digilab.kv.RulerKV_GRID_line_visibility";
    private static final String GRID_LINE_COLOR = "com.lanreno.digilab.kv.RulerKV_GRID_line_color";
    private static final String GRID_LINE_WIDTH = "com.lanreno.digilab.kv.RulerKV_GRID_line_width";
    private static final String GRID_LINE_HEIGHT = "com.lanreno.digilab.kv.RulerKV_GRID_line_height";

    // 比例尺
    private static final String SCALE_BAR_VISIBILITY = "com.lanreno.digilab.kv.RulerKV_SCALE_BAR_visibility";
    private static final String SCALE_BAR_COLOR = "com.lanreno.digilab.kv.RulerKV_SCALE_BAR_color";
    private static final String SCALE_BAR_LENGTH = "com.lanreno.digilab.kv.RulerKV_SCALE_BAR_length";
    private static final String SCALE_BAR_ORIENTATION = "com.lanreno.digilab.kv.RulerKV_SCALE_BAR_orientation";
    private static final String SCALE_BAR_FONT_SIZE = "com.lanreno.digilab.kv.RulerKV_SCALE_BAR_fontsize";
    private static final String SCALE_BAR_POSITION = "com.lanreno.digilab.kv.RulerKV_SCALE_BAR_position";

    private static final String DATE_WATERMARK_VISIBILITY = "com.lanreno.digilab.kv.RulerKV_DATEVIEW_visibility";

    /**
     * Pixel sizes addressed by the stored index 0 to 3. The default index 1 gives 20.
     */
    private static final int[] FONT_SIZES = new int[] {16, 20, 28, 32};

    /**
     * 获取交叉线的可见性
     *
     * @return true: visible, false: gone
     */
    public static boolean isCrossLineVisible() {
        MMKV mmkv = MMKV.defaultMMKV();
        // An unset key reads false, so the cross line starts hidden.
        return mmkv.getBoolean(CROSS_LINE_VISIBILITY, false);
    }

    /**
     * visible: 设置交叉线可见, gone: 设置交叉线不可见
     */
    public static void setCrossLineVisible(boolean visible) {
        MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putBoolean(CROSS_LINE_VISIBILITY, visible);
    }

    /**
     * 获取交叉线的颜色
     *
     * @param context 上下文
     */
    public static int getCrossLineColor(Context context) {
        MMKV mmkv = MMKV.defaultMMKV();
        // The fallback color argument is evaluated before getInt, so ContextCompat.getColor runs
        // on every call, even when a color is stored, and context must be usable.
        return mmkv.getInt(CROSS_LINE_COLOR, ContextCompat.getColor(context, R.color.tomato));
    }


    /**
     * 获取交叉线所在位置（屏幕中心或图片中心）
     *
     * @return 返回true 为屏幕中央，反之为图片中心
     */
    public static boolean isCrossLineLocation() {
        MMKV mmkv = MMKV.defaultMMKV();
        // An unset key reads false, which by the doc above means the image center.
        return mmkv.getBoolean(CROSS_LINE_LOCATION, false);
    }


    /**
     * 设置交叉线所在位置（屏幕中心或图片中心）
     *
     * @param location true: 屏幕中心, false: 图片中心
     */
    public static void setCrossLineLocation(boolean location) {
        MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putBoolean(CROSS_LINE_LOCATION, location);
    }


    /**
     * 获取网格线的可见性
     */
    public static boolean isGridLineVisible() {
        MMKV mmkv = MMKV.defaultMMKV();
        // An unset key reads false, so the grid starts hidden.
        return mmkv.getBoolean(GRID_LINE_VISIBILITY, false);
    }

    /**
     * 设置网格线的可见性
     */
    public static void setGridLineVisible(boolean visible) {
        MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putBoolean(GRID_LINE_VISIBILITY, visible);
    }

    /**
     * 获取网格线颜色
     *
     * @param context 上下文
     */
    public static int getGridLineColor(Context context) {
        MMKV mmkv = MMKV.defaultMMKV();
        // Uses the same tomato resource fallback, resolved on every call, as the cross line color.
        return mmkv.getInt(GRID_LINE_COLOR, ContextCompat.getColor(context, R.color.tomato));
    }

    /**
     * 设置网格线宽度
     */
    public static void setGridLineWidth(int width){
        // Stored without a range check; any int, including 0, is kept.
        MMKV.defaultMMKV().putInt(GRID_LINE_WIDTH, width);
    }

    /**
     * 获取网格线宽度
     */
    public static int getGridLineWidth() {
        // Grid width and height both read 100 when unset.
        return MMKV.defaultMMKV().getInt(GRID_LINE_WIDTH, 100);
    }

    /**
     * 获取网格线高度
     */
    public static int getGridLineHeight(){
        // clear removes this key, so after a clear it reads 100 again.
        return MMKV.defaultMMKV().getInt(GRID_LINE_HEIGHT, 100);
    }

    /**
     * 获取比例尺的可见性
     */
    public static boolean isScaleBarVisible() {
        MMKV mmkv = MMKV.defaultMMKV();
        // An unset key reads false, so the scale bar starts hidden.
        return mmkv.getBoolean(SCALE_BAR_VISIBILITY, false);
    }

    /**
     * visible: 设置比例尺可见, gone: 设置比例尺不可见
     */
    public static void setScaleBarVisible(boolean visible) {
        MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putBoolean(SCALE_BAR_VISIBILITY, visible);
    }

    /**
     * 获取比例尺的颜色
     *
     * @param context 上下文
     */
    public static int getScaleBarColor(Context context) {
        MMKV mmkv = MMKV.defaultMMKV();
        // Uses the same tomato resource fallback as the other overlay colors, resolved on every
        // call.
        return mmkv.getInt(SCALE_BAR_COLOR, ContextCompat.getColor(context, R.color.tomato));
    }

    /**
     * 设置比例尺长度
     * @param length 长度
     */
    public static void setScaleBarLength(int length) {
        // Stored without a range check.
        MMKV.defaultMMKV().putInt(SCALE_BAR_LENGTH, length);
    }

    /**
     * 获取比例尺长度
     */
    public static int getScaleBarLength() {
        // An unset key reads 100.
        return MMKV.defaultMMKV().getInt(SCALE_BAR_LENGTH, 100);
    }

    /**
     * 设置比例尺方向
     * @param orientation 方向（0：竖向， 1:横向）
     */
    public static void setScaleBarOrientation(int orientation) {
        // Any int is stored; the doc above gives meanings only for 0 and 1.
        MMKV.defaultMMKV().putInt(SCALE_BAR_ORIENTATION, orientation);
    }

    /**
     * 获取比例尺方向
     */
    public static int getScaleBarOrientation() {
        // An unset key reads 0, vertical by the doc above.
        return MMKV.defaultMMKV().getInt(SCALE_BAR_ORIENTATION, 0);
    }

    /**
     * 设置比例尺位置
     * @param position 比例尺位置
     */
    public static void setScaleBarPosition(int position) {
        // Stored as given, with no range check.
        MMKV.defaultMMKV().putInt(SCALE_BAR_POSITION, position);
    }

    /**
     * 获取比例尺位置
     */
    public static int getScaleBarPosition() {
        // An unset key reads 1. clear does not remove this key, so a stored position survives a
        // clear.
        return MMKV.defaultMMKV().getInt(SCALE_BAR_POSITION, 1);
    }

    /***
     * 获取比例尺字体大小
     *
     * */
    public static int getScaleBarFontSize(){
        // The index is read raw and not range-checked. Unset gives index 1 and size 20, but a
        // stored index outside 0 to 3 makes FONT_SIZES[index] throw
        // ArrayIndexOutOfBoundsException.
        int index = getScaleBarFontSizeIndex();
        return FONT_SIZES[index];
    }

    /**
     * 设置比例尺字体大小
     * @param index FONT_SIZES 中的下标
     */
    public static void setScaleBarFontSize(int index){
        // Stores the index, not the pixel size, so callers should pass 0 to 3 for
        // getScaleBarFontSize to map it.
        MMKV.defaultMMKV().putInt(SCALE_BAR_FONT_SIZE, index);
    }

    public static int getScaleBarFontSizeIndex(){
        // Returns the raw stored index, 1 when unset. clear does not remove this key.
        return MMKV.defaultMMKV().getInt(SCALE_BAR_FONT_SIZE, 1);
    }


    /***
     * 获取日期水印显示
     */
    public static boolean isDateWatermarkVisible() {
        MMKV mmkv = MMKV.defaultMMKV();
        // An unset key reads false, so the date watermark starts hidden.
        return mmkv.getBoolean(DATE_WATERMARK_VISIBILITY, false);
    }


    /**
     * 设置日期水印
     */
    public static void setDateWatermarkVisible(boolean visible) {
        MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putBoolean(DATE_WATERMARK_VISIBILITY, visible);
    }

    public static void clear() {
        // Removes 12 keys, so their getters fall back to defaults. The scale bar font size and
        // position keys are not removed and keep their stored values.
        MMKV mmkv = MMKV.defaultMMKV();
        mmkv.remove(CROSS_LINE_VISIBILITY);
        mmkv.remove(CROSS_LINE_COLOR);
        mmkv.remove(CROSS_LINE_LOCATION);
        mmkv.remove(GRID_LINE_VISIBILITY);
        mmkv.remove(GRID_LINE_HEIGHT);
        mmkv.remove(GRID_LINE_COLOR);
        mmkv.remove(GRID_LINE_WIDTH);
        mmkv.remove(SCALE_BAR_ORIENTATION);
        mmkv.remove(SCALE_BAR_LENGTH);
        mmkv.remove(SCALE_BAR_COLOR);
        mmkv.remove(SCALE_BAR_VISIBILITY);
        mmkv.remove(DATE_WATERMARK_VISIBILITY);
    }
}
