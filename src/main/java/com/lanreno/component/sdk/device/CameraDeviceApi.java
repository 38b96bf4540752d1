package com.lanreno.component.sdk.device;

import android.app.Activity;

import java.util.List;

/**
 * 设备接口
 *
 */

public interface CameraDeviceApi {

    /**
     * 跳转查询设备列表页面
     */
    void toCameraDevices();

    /**
     * This overload lets the device list return a result to the given activity under requestCode.
     */
    void toCameraDevices(Activity activity, int requestCode);

    /**
     * 更新设备参数
     */
    void updateCameraDevice(CamDevice cam);

    /**
     * 查询设备
     *
     * @param snr 序列号
     * @return 设备信息
     */
    CamDevice queryCameraDevice(String snr);

    /**
     * 查询设备列表
     *
     * @return 设备信息列表
     */
    List<CamDevice> queryCameraDevices();

    /**
     * 修改设备信息
     *
     * @param device 设备
     */
    void setCameraDevice(CamDevice device);

    /**
     * 获取设备信息
     *
     * @return 返回设备信息
     */
    CamDevice getCameraDevice();


    /**
     * 新建设备
     *
     * @param snr        序列号
     * @param brand      品牌
     * @param model      型号
     * @param resolution 分辨率
     * @return 新创建的设备
     */
    CamDevice newCameraDevice(String snr, String brand, int model, int resolution);

    /**
     * 配置数据库存放的路径和文件名
     *
     * @param path   数据库存放的路径
     * @param dbName 数据库文件名
     */
    void configDatabase(String path, String dbName);

    /**
     * Single-argument form takes one full database path.
     */
    void configDatabase(String path);


}
