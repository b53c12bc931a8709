package com.ralsarex.mobile72.ah.im.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Frame received from the chat server; every frame names its kind in "type".
 */
public class MessageIn {

    private String type;

    public static MessageIn fromJson(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        MessageIn in = new MessageIn();
        in.setType(obj.getString("type"));
        return in;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
