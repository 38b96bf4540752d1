package com.lanreno.component.sdk.calibration;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 校准接口
 */

public interface CalibrateApi {

    /**
     * 获取校准信息
     *
     * @param context Activity Context
     */
    CalibrationInfo getCalibration(Context context);

    /**
     * 配置数据库存放的路径和文件名
     *
     * @param path   数据库存放的路径
     * @param dbName 数据库文件名
     */
    void configDatabase(String path, String dbName);

    /**
     * Single-argument form takes one database path instead of a separate directory and file name.
     */
    void configDatabase(String dbPath);

    /**
     * 到校准参数列表
     *
     * @param context Activity Context
     */
    void toCalibrationList(Context context);

    /**
     * 到创建校准参数
     *
     * @param context Activity Context
     */
    void toCreateCalibration(Context context, String calibrationInfo);

    /**
     * 添加校准参数
     */
    void addCalibration(Context context, String magnification, Bitmap image, CalibrationInfo calibrationInfo);
}
