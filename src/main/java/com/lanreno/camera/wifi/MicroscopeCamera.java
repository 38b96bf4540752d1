/*
 * Drives a microscope that serves an HTTP stream, snapshots and command URLs, and also expects a
 * TCP heartbeat. The inherited stream loop hands each chunk to parseHeader, which records the
 * sequence number and lens/light state into the shared mMicroscope. The heartbeat thread, started
 * with the preview, sends that sequence number back to the device once a second. Parameter changes
 * go out as command URLs rather than through the properties map, while properties are still loaded
 * from input.json under "controls".
 */
package com.lanreno.camera.wifi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.lanreno.camera.CameraParam;
import com.lanreno.camera.MicroscopeStateBroadcaster;
import com.lanreno.common.toast.HttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MicroscopeCamera extends WifiCamera {

    private Context mContext = null;
    private Microscope mMicroscope = null;

    public MicroscopeCamera(String ip, int port) {
        super(ip, port);
    }

    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public void startPreview() {
        // The heartbeat thread reads mMicroscope, so the object is created here before that thread
        // starts, and it is kept across later restarts.
        super.startPreview();

        if (mMicroscope == null) {
            mMicroscope = new Microscope();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                runHeartbeat();
            }
        }).start();
    }

    @Override
    @SuppressLint("DefaultLocale")
    protected String getStreamUrl() {
        return String.format("http://%s:%d?action=stream&stream=0", mIp, mPort);
    }

    /**
     * Returning true tells readStream to drop the chunk; false lets it go on parsing Objective and
     * Content-Length. Chunks without a complete SeqNo line are dropped, so frame headers are only
     * taken from chunks that carry one.
     */
    @Override
    protected boolean parseHeader(String text) {
        int pos = text.indexOf("SeqNo:", 0);
        if (pos == -1)
            return true;

        int eol = text.indexOf("\r\n", pos);
        if (eol == -1)
            return true;

        // The label is six characters, so +7 also skips one space: in "SeqNo: 42" followed by
        // CRLF, pos lands on '4'. For "SeqNo:" directly followed by CRLF, pos passes eol and the
        // empty case below is taken.
        pos += 7; // skip the "SeqNo: " label
        if (pos > eol) { // no sequence number value
            mMicroscope.seqNo = 0;
            return true;
        }

        String tmp = text.substring(pos, eol);
        tmp = tmp.trim();
        // A blank value after trimming leaves the previous seqNo; an unparseable one resets it to
        // 0, which pauses the heartbeat.
        if (!TextUtils.isEmpty(tmp)) {
            try {
                mMicroscope.seqNo = Integer.parseInt(tmp);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                mMicroscope.seqNo = 0;
                return true;
            }
        }

        pos = text.indexOf("MCU-status:", 0);
        if (pos >= 0) {
            eol = text.indexOf("\r\n", pos);
            if (eol > pos) {
                // Skips the 11-character label; for example "MCU-status: 4.80" gives "4.80" after
                // trimming, which is split on a literal dot into objective 4 and light 80.
                pos += 11;
                tmp = text.substring(pos, eol);
                if (!TextUtils.isEmpty(tmp)) {
                    tmp = tmp.trim();
                    String[] strings = tmp.split("\\.");
                    if (strings.length > 1) {
                        int objective;
                        int lightIntensity;
                        try {
                            objective = Integer.parseInt(strings[0]);
                            lightIntensity = Integer.parseInt(strings[1]);
                            Microscope microscope = new Microscope(objective, lightIntensity);
                            // Broadcasts only when lens or light actually changes, since equals
                            // ignores seqNo; a value without a dot or with a non-number part is
                            // logged and ignored.
                            if (!mMicroscope.equals(microscope)) {
                                mMicroscope.objectiveLens = microscope.objectiveLens;
                                mMicroscope.lightIntensity = microscope.lightIntensity;
                                MicroscopeStateBroadcaster.sendMicroscopeState(mContext, mMicroscope);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
        // Even when the MCU-status line is absent, a chunk with a valid SeqNo goes on to frame
        // parsing.
        return false;
    }

    @Override
    public void captureBitmap(final BitmapCallback callback) {
        String url = String.format("http://%s:%d?action=snapshot", mIp, mPort);
        HttpClient.get(url, new HttpClient.ResponseCallback() {

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onBitmap(null);
                }
            }

            @Override
            public void onResponse(byte[] bytes) {
                // decodeByteArray returns null for bytes that are not a decodable image, so the
                // callback can receive null from either path.
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (callback != null) {
                    callback.onBitmap(bitmap);
                }
            }
        });
    }

    @Override
    public void setParameter(float value, CameraParam cameraParam) {
        sendCommand(value, cameraParam);
    }

    /**
     * No callback is given, so the caller never learns whether the device accepted the command.
     */
    public void sendCommand(float value, CameraParam cameraParam) {
        String command = buildCommandUrl(mIp, mPort, value, cameraParam);
        HttpClient.get(command, null);
    }

    @Override
    protected String getParamsPath() {
        return "input.json";
    }

    @Override
    protected String getPropertiesKey() {
        return "controls";
    }

    /**
     * Maps each parameter to a command group: 1 for image controls, 2 for resolution, 5 for encode
     * type. %f prints six decimals, so Brightness 60 yields "&group=1&value=60.000000". Any other
     * parameter keeps group 0, and the URL is just scheme, host and port with no command.
     */
    private static String buildCommandUrl(String ip, int port, float value, CameraParam cameraParam) {
        String cmdPath = "";
        // command group of the parameter; 0 means unsupported
        int type = 0;
        switch (cameraParam) {
            case Brightness:
            case Contrast:
            case Saturation:
            case Hue:
            case Sharpness:
            case Gamma:
            case WBCommand:
            case Gain:
            case Exposure:
            case AutoExposure:
            case AutoWB:
            case WB_Red:
            case WB_Green:
            case WB_Blue:
            case Flip:
            case Mirror:
                type = 1;
                break;
            case EncodeType:
                type = 5;
                break;
            case Resolution:
                type = 2;
                break;
        }

        if (type > 0)
            cmdPath = String.format("/?action=command&dest=0&plugin=0&id=%s&group=%d&value=%f", cameraParam.getId(), type, value);

        return "http://" + ip + ":" + port + cmdPath;
    }

    private void runHeartbeat() {
        // Opens its own TCP connection to port 8088 on the camera, separate from the stream port.
        Socket socket = new Socket();

        InetSocketAddress remoteAddr = new InetSocketAddress(mIp, 8088);
        try {
            // A 3 s read timeout bounds the blocking one-byte reply read below, so each beat waits
            // at most that long for the device.
            socket.setSoTimeout(3000);
        } catch (SocketException ex) {
            ex.printStackTrace();
        }

        try {
            // Connect waits up to 10 s; on failure the heartbeat gives up for this preview session
            // with no retry.
            socket.connect(remoteAddr, 10000);
        } catch (IOException ex) {
            ex.printStackTrace();
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }

        OutputStream outputStream = null;
        try {
            outputStream = socket.getOutputStream();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        InputStream inputStream = null;
        try {
            inputStream = socket.getInputStream();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        HeartbeatPacket packet = new HeartbeatPacket();
        packet.head = 'M';
        packet.len = 7;
        packet.type = 2;

        // Sends nothing until parseHeader has stored a nonzero seqNo. After that, each second it
        // writes the latest sequence number and waits for one byte of reply; errors are only
        // logged and the loop carries on.
        while (isRunning()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

            if (mMicroscope == null || mMicroscope.seqNo == 0)
                continue;

            packet.seqNo = mMicroscope.seqNo;
            if (outputStream != null) {
                try {
                    outputStream.write(packet.getBytes());
                    outputStream.flush();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            if (inputStream != null) { // read response
                try {
                    inputStream.read();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        try {
            socket.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Packet layout is 7 bytes: head, len, type, then seqNo as 4 little-endian bytes, so seqNo 258
     * becomes 02 01 00 00.
     */
    private class HeartbeatPacket {
        public byte head = 0;//M
        public byte len = 0;// 7 byte
        public byte type = 0;//0x02
        public int seqNo = 0;

        public byte[] getBytes() {
            byte[] bytes = new byte[7];
            ByteBuffer buffer = ByteBuffer.allocate(bytes.length);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(head);
            buffer.put(len);
            buffer.put(type);
            buffer.putInt(seqNo);
            return buffer.array();
        }
    }
}
