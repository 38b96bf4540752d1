/*
 * Holds one adjustable camera control parsed from a JSON object, with its range, step, default and
 * current value; WifiCamera stores these keyed by id and ParamCamera writes them back to the
 * device.
 */
package com.lanreno.camera.wifi;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraProperty {
    public String name = null;
    public String id = null;
    public String type = null;
    public float min = 0;
    public float max = 100;
    public int step = 1;
    public int defaultVal = 50;
    public float value = 0;

    // optional json fields
    public int dest = 0;
    public int flags = 0;
    public int group = 0;
    public JSONObject menus = null;

    public void parseFields(JSONObject jsonObject) throws JSONException {
        name = jsonObject.getString("name");
        id = jsonObject.getString("id");
        type = jsonObject.getString("type");
        min = (float) jsonObject.getDouble("min");
        max = (float) jsonObject.getDouble("max");
        step = jsonObject.getInt("step");
        defaultVal = jsonObject.getInt("default");
        // The value is read as an int even though the field is a float.
        value = jsonObject.getInt("value");

        // All four optional keys share one try, so the first missing key keeps its default and
        // leaves every key after it unread.
        try {
            dest = jsonObject.getInt("dest");
            flags = jsonObject.getInt("flags");
            group = jsonObject.getInt("group");
            menus = jsonObject.getJSONObject("menu");
        } catch (JSONException ex) {
            // ignore for no such fields.
        }
    }
}
