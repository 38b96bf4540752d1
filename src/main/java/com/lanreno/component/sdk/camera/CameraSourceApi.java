package com.lanreno.component.sdk.camera;

/**
 * CameraSourceApi 相机接口
 *
 */

public interface CameraSourceApi {

    /**
     * 获取 Encoder 预设参数
     *
     * @return Encoder 编码参数
     */
    AvcParameter getAvcParameter();

    /**
     * 设置 Encoder 编码参数
     *
     * @param param Encoder 编码参数
     */
    void configEncoder(AvcParameter param);

    /**
     * 设置 Web 服务器路径
     *
     * @param dir Web 服务器路径
     */
    void configWebServerPath(String dir);
}
