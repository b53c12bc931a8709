package com.ralsarex.mobile72.ah.im.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Frame sent to the chat server: a JSON object filled through put.
 */
public class MessageOut {

    private final JSONObject mJson = new JSONObject();

    /**
     * A null value leaves the key out.
     */
    public void put(String key, Object value) {
        try {
            mJson.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String json(MessageOut m) {
        return m.mJson.toString();
    }
}
