/*
 * Parses a status frame that gives one contact's online state. Both fields are optional and read
 * as 0 when absent, so a frame with only a type yields id 0 and status 0.
 */
package com.ralsarex.mobile72.ah.im.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {"type":"status","id":<user id>,"status":<int>}: a contact's online state.
 */
public class Status extends MessageIn {

    private long id;
    private int status;

    public static Status parse(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        Status s = new Status();
        s.setType(obj.getString("type"));
        s.id = obj.optLong("id");
        s.status = obj.optInt("status");
        return s;
    }

    public long getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }
}
