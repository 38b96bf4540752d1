/*
 * Implements the DigiLabApi facade by forwarding session, teaching, call and experiment requests
 * to a LanrenoServiceClient, and routes broadcast setup to DigilabBroadcaster and BroadcastHelper.
 * The client is created lazily by connect and dropped by disconnect, so forwarded calls made
 * before connect or after disconnect do nothing and isConnected reports false. Frame packing, file
 * upload and receiver configuration do not use the client and work without a connection.
 */
package com.lanreno.digilab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaCodec;

import com.lanreno.common.toast.BroadcastHelper;
import com.lanreno.component.sdk.digilab.DigiLabApi;
import com.lanreno.digilab.intent.DigilabBroadcaster;
import com.lanreno.digilab.intent.FileUploader;
import com.lanreno.digilab.net.ConnectivityState;
import com.lanreno.digilab.protocol.DataPacket;
import com.lanreno.digilab.protocol.ProtocolCodec;
import com.lanreno.digilab.service.LanrenoServiceClient;

import java.nio.ByteBuffer;
import java.util.List;

public class DigiLabApiImpl implements DigiLabApi {
    private Context mContext = null;
    private LanrenoServiceClient mLanrenoServiceProxy = null;

    public DigiLabApiImpl(Context context) {
        mContext = context;
    }

    @Override
    public boolean isConnected() {
        if(mLanrenoServiceProxy != null)
            return mLanrenoServiceProxy.isConnected();
        return false;
    }

    @Override
    public void connect() {
        connectService();
    }

    @Override
    public void disconnect() {
        disconnectService();
    }

    @Override
    public void login(String name, String passwd) {
        if(mLanrenoServiceProxy != null)
            mLanrenoServiceProxy.login(name, passwd);
    }

    @Override
    public void logout() {
        if(mLanrenoServiceProxy != null)
            mLanrenoServiceProxy.logout();
    }

    @Override
    public void reportIpAddress(String ipAddress, int port) {
        // The port is sent as its decimal string together with the address through the generic
        // sendCommand call.
        if(mLanrenoServiceProxy != null)
            mLanrenoServiceProxy.sendCommand(ipAddress, String.valueOf(port));
    }

    @Override
    public void acceptTeaching() {
        if(mLanrenoServiceProxy != null)
            mLanrenoServiceProxy.acceptTeaching();
    }

    @Override
    public void rejectTeaching() {
        if(mLanrenoServiceProxy != null)
            mLanrenoServiceProxy.rejectTeaching();
    }

    @Override
    public void acceptCall(String callerId, String names) {
        if(mLanrenoServiceProxy != null) {
            mLanrenoServiceProxy.acceptCall(callerId, names);
        }
    }

    @Override
    public byte[] packagingVideo(ByteBuffer sps, MediaCodec.BufferInfo sPsBuffer, int spsLength, int sPSByte) {
        // The caller's arguments go to ProtocolCodec unchanged.
        return ProtocolCodec.encodeFrame(sps, sPsBuffer, spsLength, sPSByte);
    }

    @Override
    public void submitExperiment(Bitmap bitmap, int channel, String chatGroup, byte[] data) {
        if(mLanrenoServiceProxy != null) {
            mLanrenoServiceProxy.submitExperiment(bitmap, channel, chatGroup, data);
        }
    }

    @Override
    public boolean submitExperimentSuccessful(Intent intent) {
        // A missing flags extra reads as 0.
        int flags = intent
                .getIntExtra("connectivity_Flags", 0);
        // The && reads the packet extra only when the flag matches; the DataPacket extra must then
        // be present, and the result is true only if its cmdType is 2.
        return (flags == ConnectivityState.FLAGS_TEACHER_SERVER_COMMAND_ARRIVED
                && (((DataPacket) intent.getParcelableExtra(
                "com.lanreno.sdk.protocol.DataPacket"))
                .cmdType == 2));
    }

    @Override
    public void uploadFiles(List<String> list) {
        // Each call builds a new uploader. Progress is broadcast as the total count and a 1-based
        // file number, so three files give (3, 0) before starting, then (3, 1), (3, 2) and (3, 3)
        // as each file starts.
        FileUploader uploader = new FileUploader();
        uploader.setUploadProgressListener(new FileUploader.UploadProgressListener() {
            @Override
            public void onPreExecute() {
                DigilabBroadcaster.sendUploadProgress(mContext, list.size(), 0);
            }

            @Override
            public void onFileStarted(int index) {
                DigilabBroadcaster.sendUploadProgress(mContext, list.size(), index+1);
            }

            @Override
            public void onUploadComplete() {

            }
        });
        // The destination URL comes from BroadcastHelper for the context held here.
        uploader.upload(BroadcastHelper.getUploadUrl(mContext), list);
    }

    @Override
    public void configTeachingReceiver(String action) {
        // Each config method hands its action string to a static DigilabBroadcaster setter.
        DigilabBroadcaster.setTeachingReceiver(action);
    }

    @Override
    public void configTeacherSideStateReceiver(String action) {
        DigilabBroadcaster.setTeacherSideStateReceiver(action);
    }

    @Override
    public void configChatReceiver(String action) {
        DigilabBroadcaster.setChatReceiver(action);
    }

    @Override
    public void configExperimentalReceiver(String action) {
        DigilabBroadcaster.setExperimentalReceiver(action);
    }

    @Override
    public void configFileReceiver(String action) {
        DigilabBroadcaster.setFileReceiver(action);
    }

    @Override
    public void configUploadFilesReceiver(String action) {
        DigilabBroadcaster.setUploadFilesReceiver(action);
    }

    @Override
    public void registerTeacherServerLocalBroadcast(Context context, BroadcastReceiver receiver) {
        // Registers with the caller's context rather than the one held here, using the filter that
        // DigilabBroadcaster builds.
        BroadcastHelper.registerReceiver(context, receiver,
                DigilabBroadcaster.createDigilabFilter());
    }

    private void connectService() {
        // Reuses an existing client and connects only when it is not already connected, so
        // repeated connect calls do not reconnect.
        if(mLanrenoServiceProxy == null)
            mLanrenoServiceProxy = new LanrenoServiceClient(mContext);
        if(!mLanrenoServiceProxy.isConnected())
            mLanrenoServiceProxy.connect();
    }

    private void disconnectService() {
        if(mLanrenoServiceProxy != null) {
            mLanrenoServiceProxy.disconnect();
            // Clearing the reference makes the next connect build a new client.
            mLanrenoServiceProxy = null;
        }
    }
}
