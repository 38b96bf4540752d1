/*
 * Controls a camera whose settings are a JSON list of parameters at camera/params and whose stream
 * path comes from a hub description. setParameter relies on the map filled by the inherited
 * loadProperties: it updates the cached entry and posts it back as JSON. getStreamUrl relies on
 * parseHubInfo having stored a HubInfo first. Snapshots come from camera/capture.
 */
package com.lanreno.camera.wifi;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanreno.camera.CameraParam;
import com.lanreno.common.toast.HttpClient;
import com.lanreno.common.toast.LogUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamCamera extends WifiCamera {

    private HubInfo mHubInfo = null;

    public ParamCamera(String ip, int port) {
        super(ip, port);
    }

    @Override
    public void setParameter(float value, CameraParam cameraParam) {
        // The map is empty until loadProperties has completed, so calls made earlier are logged
        // and dropped.
        Map<String, CameraProperty> properties = getProperties();
        CameraProperty prop = properties.get(cameraParam.getId());
        if (prop == null) {
            LogUtils.logError(this, null, "No support this property.");
            return;
        }

        // The cached value changes before the post, whether or not the device later accepts it.
        prop.value = value;

        String url = String.format("http://%s:%d/%s", mIp, mPort, getParamsPath());

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", prop.name);
            jsonObject.put("id", prop.id);
            jsonObject.put("type", prop.type);
            // Numbers are sent as strings, so min 0 becomes "0.0" and step 1 becomes "1"; stamp is
            // the current time in milliseconds.
            jsonObject.put("min", String.valueOf(prop.min));
            jsonObject.put("max", String.valueOf(prop.max));
            jsonObject.put("default", String.valueOf(prop.defaultVal));
            jsonObject.put("value", String.valueOf(prop.value));
            jsonObject.put("step", String.valueOf(prop.step));
            jsonObject.put("stamp", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both outcomes are ignored, so after a failed post the cache no longer matches the
        // device.
        HttpClient.post(url, jsonObject.toString(), new HttpClient.ResponseCallback() {

            @Override
            public void onError() {

            }

            @Override
            public void onResponse(byte[] response) {

            }
        });
    }

    @SuppressLint("DefaultLocale")
    @Override
    protected String getStreamUrl() {
        // Before parseHubInfo succeeds the path is empty and the URL ends in /camera/.
        String streamUrl = mHubInfo != null ? mHubInfo.streamUrl : "";
        return String.format("http://%s:%d/camera/%s", mIp, mPort, streamUrl);
    }

    @Override
    protected String getParamsPath() {
        return "camera/params";
    }

    @Override
    protected String getPropertiesKey() {
        return "parameters";
    }

    @Override
    public void captureBitmap(final BitmapCallback callback) {
        String url = String.format("http://%s:%d/camera/capture", mIp, mPort);
        HttpClient.get(url, new HttpClient.ResponseCallback() {
            @Override
            public void onResponse(byte[] response) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(response, 0, response.length);
                if (callback != null)
                    callback.onBitmap(bitmap);
            }

            @Override
            public void onError() {
                if (callback != null)
                    callback.onBitmap(null);
            }
        });
    }

    /**
     * Only delegates; properties come from camera/params under "parameters".
     */
    @Override
    public void loadProperties(PropertiesCallback callback) {
        super.loadProperties(callback);
    }

    /**
     * If parsing throws, mHubInfo keeps its previous value because the assignment never happens.
     */
    public void parseHubInfo(JSONObject jsonObject) throws JSONException {
        mHubInfo = new HubInfo(jsonObject);
    }

    private class HubInfo {
        public String serialNo = null;
        public String model = null;
        public String name = null;
        public String firmware = null;
        public String pictures = null;
        public String streamType = null;
        public String streamUrl = null;
        public int videoWidth = 0;
        public int videoHeight = 0;

        class Calibration {
            public int width = 0;
            public int height = 0;
            public float value = 0;
            public int objective = 0;
        }

        public Calibration calibration = null;

        public HubInfo(JSONObject jsonObject) throws JSONException {
            parseFields(jsonObject);
        }

        /**
         * Every string and int key read here is required; any absent one aborts parsing with a
         * JSONException.
         */
        public void parseFields(JSONObject jsonObject) throws JSONException {
            if (jsonObject == null)
                return;

            serialNo = jsonObject.getString("serialno");
            try {
                // model may arrive as a number or a string; a number such as 3 is stored as "3".
                int modelInt = jsonObject.getInt("model");
                model = modelInt + "";
            } catch (JSONException ex) {
                model = jsonObject.getString("model");
            }
            name = jsonObject.getString("name");
            firmware = jsonObject.getString("firmware");
            pictures = jsonObject.getString("pictures");
            streamType = jsonObject.getString("streamtype");
            streamUrl = jsonObject.getString("streamurl");
            videoWidth = jsonObject.getInt("videowidth");
            videoHeight = jsonObject.getInt("videoheight");

            // getJSONObject throws when "calibration" is absent, so that key is required and the
            // whole HubInfo fails without it.
            JSONObject calibrationObj = jsonObject.getJSONObject("calibration");
            if (calibration == null) {
                calibration = new Calibration();
            }
            if (calibrationObj != null) {
                // A missing or non-numeric calibration field is only logged: fields before it keep
                // their parsed values, and those after it keep 0.
                try {
                    calibration.width = calibrationObj.getInt("width");
                    calibration.height = calibrationObj.getInt("height");
                    calibration.value = (float) calibrationObj.getDouble("value");
                    calibration.objective = calibrationObj.getInt("objective");
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
