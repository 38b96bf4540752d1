/*
 * Classroom messaging contract: registers a local broadcast receiver, takes an action string for
 * each message kind (teaching, chat, experiment, teacher state, upload, file), manages the server
 * connection and login, answers calls and teaching requests, submits experiments and files, and
 * wraps encoded video buffers into bytes. LanrenoSdk's receiver setters forward straight to the
 * config methods here.
 */
package com.lanreno.component.sdk.digilab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaCodec;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * 教室消息接口
 *
 */

public interface DigiLabApi {

    /**
     * 注册本地接收消息广播
     */
    void registerTeacherServerLocalBroadcast(Context context, BroadcastReceiver localBrocastReceiver);

    /**
     * 设置接收教师端发送消息的广播
     */
    void configTeachingReceiver(String action);

    /**
     * 设置接收聊天消息的广播
     */
    void configChatReceiver(String action);

    /**
     * 设置接收实验上传的广播
     */
    void configExperimentalReceiver(String action);

    /**
     * 设置接收老师端状态的广播
     */
    void configTeacherSideStateReceiver(String action);

    /**
     * 设置上传文件的广播
     */
    void configUploadFilesReceiver(String action);

    /**
     * 设置接收文件的广播
     */
    void configFileReceiver(String action);


    /**
     * Reports connection state; EmptyDigiLabApi always answers false.
     */
    boolean isConnected();

    void connect();

    void disconnect();


    void reportIpAddress(String localIp, int localPort);

    void login(String username, String password);

    void logout();


    void acceptCall(String callId, String remoteId);


    void rejectTeaching();

    void acceptTeaching();


    /**
     * Takes an Intent and returns a boolean; EmptyDigiLabApi returns false for any input.
     */
    boolean submitExperimentSuccessful(Intent data);

    /**
     * Sends a thumbnail, a question count, an experiment id and a raw byte payload together.
     */
    void submitExperiment(Bitmap thumbnail, int numQuestions, String experimentId, byte[] bytes);

    //上传文件
    void uploadFiles(List<String> files);

    /**
     * 封装 Video 数据
     */
    byte[] packagingVideo(ByteBuffer bb, MediaCodec.BufferInfo bufferInfo, int dataLength, int color);
}
