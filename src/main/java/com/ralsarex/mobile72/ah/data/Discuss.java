package com.ralsarex.mobile72.ah.data;

import android.database.Cursor;

import com.ralsarex.mobile72.ah.utils.SerializableUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级讨论. A discuss that forwards another one carries it in "forward"; a forwarded Discuss with
 * id 0 means "not a forward".
 */
public class Discuss extends BaseData {

    private static final long serialVersionUID = -6529034185170532717L;
    private long id;
    private long userId;
    private String userName;
    private String createdAt;
    private String content;
    private String imageUrl;
    private String source;
    private int forwardCount;
    private int commentCount;
    private Discuss forwardedDiscuss;

    /**
     * Reads one discuss (list item); "id" is required, the other keys give 0 or "" when missing.
     * The forwarded part is not read here, see fromForwardJsonObject.
     */
    public static Discuss fromJsonObject(JSONObject json) throws JSONException {
        Discuss discuss = new Discuss();
        discuss.id = json.getLong("id");
        discuss.userId = json.optLong("user_id");
        discuss.userName = json.optString("user_name");
        discuss.createdAt = json.optString("created_at");
        discuss.content = json.optString("content");
        discuss.imageUrl = json.optString("image_url");
        discuss.source = json.optString("source");
        discuss.forwardCount = json.optInt("forward_count");
        discuss.commentCount = json.optInt("comment_count");
        return discuss;
    }

    /**
     * Reads the forwarded discuss of the same item from its "forward" object. Without one, an
     * empty Discuss with id 0 is returned.
     */
    public static Discuss fromForwardJsonObject(JSONObject json) throws JSONException {
        if (json.isNull("forward")) {
            return new Discuss();
        }
        return fromJsonObject(json.getJSONObject("forward"));
    }

    /**
     * The root of the detail reply is the discuss itself, its forwarded part always set.
     */
    public static Discuss fromDetailJsonObject(JSONObject json) throws JSONException {
        Discuss discuss = fromJsonObject(json);
        discuss.forwardedDiscuss = fromForwardJsonObject(json);
        return discuss;
    }

    /**
     * Reads the blobs "discuss" and "forwarded_discuss". Returns null when the row holds no
     * readable discuss.
     */
    public static Discuss fromCursor(Cursor cursor) {
        byte[] data = cursor.getBlob(cursor.getColumnIndexOrThrow("discuss"));
        if (data == null) {
            return null;
        }
        Discuss discuss = (Discuss) SerializableUtils.fromBytes(data);
        if (discuss == null) {
            return null;
        }
        byte[] forwardData = cursor.getBlob(cursor.getColumnIndexOrThrow("forwarded_discuss"));
        Discuss forward = null;
        if (forwardData != null) {
            forward = (Discuss) SerializableUtils.fromBytes(forwardData);
        }
        discuss.forwardedDiscuss = forward != null ? forward : new Discuss();
        return discuss;
    }

    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSource() {
        return source;
    }

    public int getForwardCount() {
        return forwardCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public Discuss getForwardedDiscuss() {
        return forwardedDiscuss;
    }

    public void setForwardedDiscuss(Discuss forwardedDiscuss) {
        this.forwardedDiscuss = forwardedDiscuss;
    }
}
