/*
 * Serves as the base for cameras reached over HTTP. A named background thread repeatedly opens the
 * stream URL and splits the multipart response into frames for the preview callback, and a
 * properties map is loaded from a JSON endpoint. Subclasses supply the stream URL, the properties
 * path and array key, and may inspect each header chunk through parseHeader before frame parsing.
 * The stream thread writes mFrameFormat and fires the lens-change and frame callbacks;
 * loadProperties fills mProperties from the HTTP client's callback.
 */
package com.lanreno.camera.wifi;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.lanreno.camera.CameraDevice2;
import com.lanreno.camera.VideoFormat;
import com.lanreno.common.toast.HttpClient;
import com.lanreno.common.toast.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WifiCamera extends CameraDevice2 {

    /**
     * Used for both connect and read timeouts, in milliseconds.
     */
    private static final int TIMEOUT_IN_MILLIONS = 10000;
    private VideoFormat mFrameFormat = VideoFormat.RBG;

    private Thread thread = null;
    private Map<String, CameraProperty> mProperties = null;

    public WifiCamera(String ip, int port) {
        super("Wi-Fi Camera", ip, port);
        mProperties = new HashMap<>();
    }

    @Override
    public void startPreview() {
        super.startPreview();
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String url = getStreamUrl();
                // Each return from readStream, whether at end of stream or after an exception,
                // reopens the connection while the camera is running.
                while (isRunning()) {
                    readStream(url);
                }
            }
        });
        thread.setName("WifiCamera");
        thread.start();
    }

    @Override
    public void stopPreview() {
        super.stopPreview();
        thread.interrupt();
    }

    public boolean isH264() {
        return (mFrameFormat == VideoFormat.H264);
    }

    private void readStream(String url) {
        HttpURLConnection conn = null;
        InputStream is = null;
        // Local to one connection, so after a reconnect the first nonzero objective is reported
        // again; an objective of 0 is never reported while this is still 0.
        int lastOpticalLens = 0;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setReadTimeout(TIMEOUT_IN_MILLIONS);
            conn.setConnectTimeout(TIMEOUT_IN_MILLIONS);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");

            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                // Each 128-byte read is treated as text, so a part header is only recognised when
                // it arrives whole within one read.
                byte[] buffer = new byte[128];
                int count;
                while (isRunning() && (count = is.read(buffer)) != -1) {
                    String text = new String(buffer, 0, count, StandardCharsets.UTF_8);
                    if (parseHeader(text)) {
                        continue;
                    }

                    int end = -1;
                    int pos = text.indexOf("Objective:", 0);
                    int opticalLens = -1;
                    if (pos >= 0) {
                        end = text.indexOf("\r\n", pos);
                        if (end >= 0) {
                            pos += 10; // skip the "Objective:" label
                            String tmp = text.substring(pos, end);
                            tmp = tmp.trim();
                            if (!TextUtils.isEmpty(tmp)) {
                                // A non-numeric value throws out to the outer catch, which reports
                                // onError and ends this connection.
                                opticalLens = Integer.parseInt(tmp);
                            }
                        }
                    }

                    if (mLensChangedListener != null && lastOpticalLens != opticalLens && opticalLens != -1) {
                        mLensChangedListener.onLensChanged(opticalLens);
                        lastOpticalLens = opticalLens;
                    }

                    int frameLength = 0;
                    // The format persists across chunks: a part without either Content-Type keeps
                    // the previous format.
                    if (text.indexOf("Content-Type: image/h264", 0) >= 0) {
                        mFrameFormat = VideoFormat.H264;
                    } else if (text.indexOf("Content-Type: image/jpeg", 0) >= 0) {
                        mFrameFormat = VideoFormat.RBG;
                    }

                    pos = text.indexOf("Content-Length:", 0);
                    if (pos == -1) {
                        continue;
                    }

                    end = text.indexOf("\r\n", pos);
                    if (end == -1) {
                        continue;
                    }

                    // Skips "Content-Length: " including its space, so "Content-Length: 5120"
                    // yields 5120.
                    pos += 16; // substring to find length data
                    String tmp = text.substring(pos, end);
                    tmp = tmp.trim();
                    frameLength = Integer.parseInt(tmp);
                    if (frameLength < 0) {
                        continue;
                    }

                    // The blank line ends the part header; bytes after it in this chunk are the
                    // start of the frame.
                    int head = text.indexOf("\r\n\r\n", end);
                    if (head == -1) {
                        continue;
                    }
                    // For example, count 128 and head 90 leave 34 frame bytes here, so readFrame
                    // must fetch 5086 more for a 5120-byte frame.
                    int totalLens = count - head - 4;
                    if (totalLens < frameLength) {
                        // Read rest data
                        byte[] frame = readFrame(is, buffer, head + 4, totalLens, frameLength);
                        if (frame != null) {
                            if (mPreviewCallBack != null)
                                mPreviewCallBack.onFrame(frame, frameLength, mFrameFormat);
                        }
                    }
                    StreamUtils.readFully(is, 24);
                }
            } else {
                if (mPreviewCallBack != null)
                    mPreviewCallBack.onError();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (mPreviewCallBack != null)
                mPreviewCallBack.onError();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * Starts with the frame bytes already in the header chunk and reads exactly the remainder,
     * never asking for more than is left, so the next part's header is not consumed; returns null
     * if the stream ends first.
     */
    private static byte[] readFrame(InputStream is, byte[] first, int offset, int firstLength, int frameLength) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(first, offset, firstLength);
        byte[] chunk = new byte[4096];
        int remaining = frameLength - firstLength;
        while (remaining > 0) {
            int read = is.read(chunk, 0, Math.min(chunk.length, remaining));
            if (read == -1) {
                return null;
            }
            out.write(chunk, 0, read);
            remaining -= read;
        }
        return out.toByteArray();
    }

    protected boolean parseHeader(String text) {
        return false;
    }

    @SuppressLint("DefaultLocale")
    protected String getStreamUrl() {
        return String.format("http://%s:%d?action=stream", mIp, mPort);
    }

    /**
     * Returns the live map, which loadProperties clears and refills in place.
     */
    public Map<String, CameraProperty> getProperties() {
        return mProperties;
    }

    /**
     * The response is decoded with the platform default charset; on an HTTP error the callback is
     * never called.
     */
    public void loadProperties(final PropertiesCallback callback) {
        String url = String.format("http://%s:%d/%s", mIp, mPort, getParamsPath());
        HttpClient.get(url, new HttpClient.ResponseCallback() {
            @Override
            public void onResponse(byte[] response) {
                String json = new String(response);
                // Cleared before parsing, so a malformed reply leaves the map empty or holding
                // only the entries parsed before the error, and the callback still fires.
                mProperties.clear();
                try {
                    JSONObject jsonParams = new JSONObject(json);
                    JSONArray jsonArray = jsonParams.getJSONArray(getPropertiesKey());
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        CameraProperty property = new CameraProperty();
                        property.parseFields(jsonArray.getJSONObject(i));
                        // Keyed by id; a duplicate id keeps the later entry.
                        mProperties.put(property.id, property);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                if (callback != null)
                    callback.onPropertiesLoaded(mProperties);
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Path appended after host and port for loading properties and, in ParamCamera, for posting
     * them.
     */
    protected abstract String getParamsPath();

    /**
     * Name of the JSON array in the properties response.
     */
    protected abstract String getPropertiesKey();

    public interface PropertiesCallback {
        void onPropertiesLoaded(Map<String, CameraProperty> properties);
    }
}
