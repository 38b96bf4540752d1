package com.lanreno.component.sdk.cloud;

import android.content.Context;

/**
 * 云服务上传数字玻片接口
 */
public interface CloudApi {

    /**
     * 设置 DS 服务器参数
     *
     * @param ip   DS 服务器地址
     * @param user 登录用户
     * @param pwd  密码
     */
    void configDSServer(String ip, String user, String pwd);


    /**
     * 模糊上传，无病例和患者信息
     *
     * @param slideId      数字玻片 ID
     * @param onUploadListener 监听器
     */
    void upload(String slideId, OnUploadListener onUploadListener);

    /**
     * 模糊上传，无病例和患者信息
     *
     * @param context Activity context
     * @param slideId 数字玻片 ID
     */
    void upload(Context context, String slideId);

    /**
     * 上传数字玻片
     *
     * @param slideId      数字切片 ID
     * @param patientInfo  患者信息
     * @param onUploadListener 监听器
     */
    void upload(String slideId, PatientInfo patientInfo, Case case1, OnUploadListener onUploadListener);

    /**
     * 上传数字玻片
     *
     * @param context     Activity context
     * @param slideId     数字切片 ID
     * @param patientInfo 患者信息
     */
    void upload(Context context, String slideId, PatientInfo patientInfo, Case case1);

    /**
     * 初始化 Techcyte 线上服务器
     *
     * @param host     Techcyte 线上服务器地址
     * @param username 用户名
     * @param pass     密码
     */
    void configTechcyteCloud(String host, String username, String pass);

    /**
     * 初始化 LanreNo 线上服务器
     *
     * @param host       LanreNo 线上服务器地址
     * @param appId      应用程序 ID
     * @param appSecret  应用程序 SECRET
     * @param auth       授权码
     * @param options    其它选项
     * @param grantType  授权方式
     */
    void configMotiCloud(String host, String appId, String appSecret, String auth, String options, String grantType);

}
