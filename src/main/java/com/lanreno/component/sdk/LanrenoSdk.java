/*
 * Static entry point that sets up the common module once and forwards broadcast action strings to
 * the DigiLab API from ComponentManager. initialize runs CommonInit only when ActivityUtils
 * reports the context as not yet initialized, so repeated calls do nothing. Each setter looks up
 * the DigiLab API when it is called and passes the action on unchanged.
 */
package com.lanreno.component.sdk;

import android.content.Context;

import com.lanreno.common.init.CommonInit;
import com.lanreno.common.toast.ActivityUtils;
import com.lanreno.component.ComponentManager;

import java.io.File;

/**
 * LanrenoSdk 入口
 */
public class LanrenoSdk {

    /**
     * baseDir is dereferenced only when initialization actually runs, so a null baseDir fails only
     * on the first, uninitialized call.
     */
    public static void initialize(Context context, File baseDir) {
        // 仅在检查未通过时初始化公共模块
        if (!ActivityUtils.isInitialized(context)) {
            CommonInit.getInstance().init(context, baseDir.getAbsolutePath(), true);
        }
    }


    /**
     * 设置授课网络消息接收广播
     *
     * @param action 广播接收者的Action
     */
    public static void setTeachingReceiver(String action) {
        // Whatever DigiLabApi ComponentManager returns decides the effect; with EmptyDigiLabApi
        // the action is silently dropped.
        ComponentManager.getInstance().getDigiLabApi().configTeachingReceiver(action);
    }

    /**
     * 设置聊天消息接收广播
     *
     * @param action 广播接收者的Action
     */
    public static void setChatReceiver(String action) {
        ComponentManager.getInstance().getDigiLabApi().configChatReceiver(action);
    }

    /**
     * 设置实验报告接收广播
     *
     * @param action 广播接收者的Action
     */
    public static void setExperimentalReceiver(String action) {
        ComponentManager.getInstance().getDigiLabApi().configExperimentalReceiver(action);
    }

    /**
     * 设置老师端状态接收广播
     *
     * @param action 广播接收者的Action
     */
    public static void setTeacherSideStateReceiver(String action) {
        ComponentManager.getInstance().getDigiLabApi().configTeacherSideStateReceiver(action);
    }

    /**
     * 设置文件接收广播
     *
     * @param action 广播接收者的Action
     */
    public static void setFileReceiver(String action) {
        ComponentManager.getInstance().getDigiLabApi().configFileReceiver(action);
    }

    /**
     * 设置上传文件接收广播
     *
     * @param action 广播接收者的Action
     */
    public static void setUploadFilesReceiver(String action) {
        ComponentManager.getInstance().getDigiLabApi().configUploadFilesReceiver(action);
    }

}
