/*
 * Locates a camera at a given address by polling two HTTP endpoints in turn until one answers or
 * the search is stopped. startSearch sets the shared running flag, resets the attempt counter and
 * probes input.json first. Each failure reports the next attempt number and switches to the other
 * endpoint. A reply from input.json yields a MicroscopeCamera, while a reply from /camera is
 * parsed as JSON and mapped to a camera class by its model field. The single instance keeps one
 * flag and one counter, so a new startSearch resets the state of any search already running.
 */
package com.lanreno.camera;

import android.text.TextUtils;

import com.lanreno.camera.wifi.PantheraCloudCamera;
import com.lanreno.camera.wifi.PantheraCamera;
import com.lanreno.camera.wifi.MicroscopeCamera;
import com.lanreno.camera.wifi.ParamCamera;
import com.lanreno.common.toast.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraFinder {

    private static final String CAMERA_PANTHERA_L = "Panthera";

    private static final String CAMERA_PANTHERA_CLOUD= "PantheraCloud";

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile CameraFinder mInstance = null;

    public static CameraFinder getInstance() {
        if (mInstance == null) {
            synchronized (CameraFinder.class) {
                if (mInstance == null) {
                    mInstance = new CameraFinder();
                }
            }
        }
        return mInstance;
    }

    private boolean mLookingForCamera = false;

    /**
     * Shared by both endpoints: input.json fails gives 1, /camera fails gives 2, input.json again
     * gives 3.
     */
    private int mNumberOfAttempts = 0;

    private CameraFinder() {
    }

    public interface SearchListener {
        void onCameraFound(CameraDevice2 microscope);

        void onSearchAttempt(int attempt);
    }

    public void startSearch(String ip, int port, SearchListener listener) {
        mLookingForCamera = true;
        mNumberOfAttempts = 0;
        probeInputEndpoint(ip, port, listener);
    }

    public void stopSearch() {
        // Only stops the next request from being sent; a reply already in flight can still reach
        // the listener.
        mLookingForCamera = false;
    }

    // on failure the search alternates with the input.json endpoint
    private void probeCameraEndpoint(String ip, int port, SearchListener listener) {
        if (!mLookingForCamera) {
            return;
        }
        HttpClient.request(String.format("http://%s:%d/camera", ip, port), new HttpClient.ResponseCallback() {
            @Override
            public void onResponse(byte[] response) {
                // A null or empty reply neither reports a camera nor schedules another probe, so
                // the search ends here without a result.
                if (response != null) {
                    String jsonStr = new String(response);
                    if (!TextUtils.isEmpty(jsonStr) && listener != null) {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(jsonStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ParamCamera micro;
                        // The cloud model is checked first. If the body was not valid JSON, json
                        // stays null, both checks return false and a plain ParamCamera is built.
                        if (isPantheraCloud(json)) {
                            micro = new PantheraCloudCamera(ip, port);
                        } else if (isPanthera(json)) {
                            micro = new PantheraCamera(ip, port);
                        } else {
                            micro = new ParamCamera(ip, port);
                        }
                        try {
                            micro.parseHubInfo(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        listener.onCameraFound(micro);
                    }
                }
            }

            @Override
            public void onError() {
                if (listener != null) {
                    listener.onSearchAttempt(++mNumberOfAttempts);
                }
                probeInputEndpoint(ip, port, listener);
            }
        });
    }

    private void probeInputEndpoint(String ip, int port, SearchListener listener) {
        if (!mLookingForCamera) {
            return;
        }
        HttpClient.request(String.format("http://%s:%d/input.json", ip, port), new HttpClient.ResponseCallback() {
            @Override
            public void onResponse(byte[] response) {
                if (response != null) {
                    String jsonStr = new String(response);
                    if (!TextUtils.isEmpty(jsonStr) && listener != null) {
                        // Any non-empty body counts as a match; its contents are not inspected.
                        listener.onCameraFound(new MicroscopeCamera(ip, port));
                    }
                }
            }

            @Override
            public void onError() {
                if (listener != null) {
                    listener.onSearchAttempt(++mNumberOfAttempts);
                }
                probeCameraEndpoint(ip, port, listener);
            }
        });
    }

    private boolean isPanthera(JSONObject deviceInfo) {
        return hasModel(deviceInfo, CAMERA_PANTHERA_L);
    }

    private boolean isPantheraCloud(JSONObject deviceInfo) {
        return hasModel(deviceInfo, CAMERA_PANTHERA_CLOUD);
    }

    private boolean hasModel(JSONObject deviceInfo, String modelName) {
        if (deviceInfo != null) {
            try {
                String model = deviceInfo.getString("model");
                // A missing model key makes getString throw, which is caught and treated as no
                // match.
                return !TextUtils.isEmpty(model) && TextUtils.equals(model, modelName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
