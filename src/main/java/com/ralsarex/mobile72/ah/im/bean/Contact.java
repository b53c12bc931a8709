/*
 * Builds one contact from a JSON object, for the friend lists and for message senders. Only "id"
 * is required, so a sender object that holds just id and name still parses.
 */
package com.ralsarex.mobile72.ah.im.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat user as the server describes it: {"id","name","type","status","group_id","group_name",
 * "avatar_url"}. Also the sender ("from") of a message, where only id and name are needed.
 */
public class Contact {

    private long id;
    private String name;
    private int type;
    private int status;
    private long groupId;
    private String groupName;
    private String avatarUrl;

    /**
     * getLong throws JSONException when id is missing, and that aborts the caller's whole parse;
     * the other fields fall back to 0 or an empty string.
     */
    static Contact fromJson(JSONObject obj) throws JSONException {
        Contact c = new Contact();
        c.id = obj.getLong("id");
        c.name = obj.optString("name");
        c.type = obj.optInt("type");
        c.status = obj.optInt("status");
        c.groupId = obj.optLong("group_id");
        c.groupName = obj.optString("group_name");
        c.avatarUrl = obj.optString("avatar_url");
        return c;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
