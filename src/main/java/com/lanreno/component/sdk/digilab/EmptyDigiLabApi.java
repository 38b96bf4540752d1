/*
 * No-op DigiLabApi for builds without the classroom module. Every receiver, connection, login,
 * call, teaching and upload method ignores its arguments. isConnected and
 * submitExperimentSuccessful return false, and packagingVideo returns a zero-length array. When
 * ComponentManager hands out this class, the LanrenoSdk receiver setters have no effect.
 */
package com.lanreno.component.sdk.digilab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaCodec;

import java.nio.ByteBuffer;
import java.util.List;

public class EmptyDigiLabApi implements DigiLabApi {


    @Override
    public void registerTeacherServerLocalBroadcast(Context context, BroadcastReceiver localBrocastReceiver) {

    }

    @Override
    public void configTeachingReceiver(String receiver) {

    }

    @Override
    public void configChatReceiver(String receiver) {

    }

    @Override
    public void configExperimentalReceiver(String receiver) {

    }

    @Override
    public void configTeacherSideStateReceiver(String receiver) {

    }

    @Override
    public void configUploadFilesReceiver(String receiver) {
    }

    @Override
    public void configFileReceiver(String receiver) {

    }

    @Override
    public boolean isConnected() {
        // Stays false even after connect() or login(), since no state is kept.
        return false;
    }

    @Override
    public void connect() {

    }

    @Override
    public void disconnect() {

    }


    @Override
    public void reportIpAddress(String localIp, int localPort) {

    }

    @Override
    public void login(String username, String password) {

    }

    @Override
    public void logout() {

    }

    @Override
    public void acceptCall(String callId, String remoteId) {

    }

    @Override
    public void rejectTeaching() {

    }

    @Override
    public void acceptTeaching() {

    }

    @Override
    public boolean submitExperimentSuccessful(Intent data) {
        // False for any Intent, including null.
        return false;
    }

    @Override
    public void submitExperiment(Bitmap thumbnail, int numQuestions, String experimentId, byte[] bytes) {

    }

    /**
     * The list is not read, so null or empty input is accepted silently.
     */
    @Override
    public void uploadFiles(List<String> unSubmitFilePaths) {

    }

    @Override
    public byte[] packagingVideo(ByteBuffer bb, MediaCodec.BufferInfo bufferInfo, int dataLength, int color) {
        // A new zero-length array rather than null, so callers can read its length safely but get
        // no video bytes.
        return new byte[0];
    }
}
