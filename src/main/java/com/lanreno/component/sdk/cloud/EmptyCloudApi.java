/*
 * No-op CloudApi: server configuration and every upload overload ignore their arguments.
 */
package com.lanreno.component.sdk.cloud;

import android.content.Context;

/**
 * CloudApi 空的实现类
 *
 */
public class EmptyCloudApi implements CloudApi {

    @Override
    public void configDSServer(String ip, String user, String pwd) {
    }

    /**
     * The listener is never called, so code waiting for onSuccess or onFailure gets no callback
     * and no progress.
     */
    @Override
    public void upload(String slideId, OnUploadListener onUploadListener) {
    }

    @Override
    public void upload(Context context, String slideId) {
    }

    @Override
    public void upload(String slideId, PatientInfo patientInfo, Case case1, OnUploadListener onUploadListener) {
    }

    /**
     * Context, patient and case are all ignored; nothing is uploaded or shown.
     */
    @Override
    public void upload(Context context, String slideId, PatientInfo patientInfo, Case case1) {
    }

    @Override
    public void configTechcyteCloud(String url, String username, String pass) {
    }

    @Override
    public void configMotiCloud(String motiCloud, String appId, String appSecret, String auth, String options, String grantType) {
    }
}
