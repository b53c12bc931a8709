/*
 * Parses an incoming chat message frame. The sender comes from the nested "from" object through
 * Contact.fromJson, and content_type, content and timestamp are required, so a frame missing any
 * of them throws JSONException.
 */
package com.ralsarex.mobile72.ah.im.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {"type":"message","from":{"id","name"},"group_id":<0 or -1 for a single chat>,
 * "content_type":"txt|picture|audio|homework|notice","content":<text>,"timestamp":<epoch ms>}.
 * A frame without "from" fails to parse, so getFrom() is never null.
 */
public class NewMessage extends MessageIn {

    private Contact from;
    private long groupId;
    private String contentType;
    private String content;
    private long timestamp;

    public static NewMessage parse(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        NewMessage msg = new NewMessage();
        msg.setType(obj.getString("type"));
        msg.from = Contact.fromJson(obj.getJSONObject("from"));
        // group_id is the only optional field: when absent it reads as 0, the single-chat value,
        // so a frame without it gives getGroupId() == 0.
        msg.groupId = obj.optLong("group_id", 0);
        msg.contentType = obj.getString("content_type");
        msg.content = obj.getString("content");
        msg.timestamp = obj.getLong("timestamp");
        return msg;
    }

    public Contact getFrom() {
        return from;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getContentType() {
        return contentType;
    }

    public String getContent() {
        return content;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
