/*
 * Wraps a server JSON response and reads its fields leniently: missing or wrongly typed values
 * yield "" or an empty object instead of exceptions. If logging the response throws, as with a
 * null object, the data is replaced by an empty object. Code returns the "code" field only when
 * "valid" reads as "true", and null otherwise.
 */
package com.daldelia.isweetysdk;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class JsonValid {
    private JSONObject RespData;
    private String TAG = "JsonValid";
    public JsonValid (JSONObject json) {
        RespData = json;
        try {Log.i("JsonValid", "JSON resp: " + RespData.toString());} catch (Exception e) {
            try {
                RespData = new JSONObject("{}");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            Log.i(TAG, "json 無法解析");
        }
    }

    public boolean isValid() {
        if (RespData.toString() != null) try {
            // A missing "valid" key throws JSONException, which is reported as not valid.
            return "true".equals(RespData.getString("valid"));
        } catch (JSONException e) {
            return false;
        }
        return false;
    }

    public String Code() {
        if (!isValid()) {
            return null;
        }
        return parseString("code");
    }

    public String getValue(String name) {
        Log.i(TAG, parseString(name));
        return parseString(name);
    }

    private String parseString(String name) {
        // Checking has first means an absent key returns "" without an exception.
        if (RespData.has(name)) {
            try{
                return RespData.getString(name);
            } catch (JSONException e) {
                // Do nothing.
            }
        }
        return "";
    }

    public JSONObject getObject(String name) {
        if (RespData.has(name)) {
            try {
                JSONObject json = RespData.getJSONObject(name);
                return json;
            } catch (JSONException e) {
                // Do nothing.
            }
        }
        return new JSONObject();
    }

}
