package com.ralsarex.mobile72.ah.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论 (photo comments and discuss comments)
 */
public class Comment extends BaseData {

    private static final long serialVersionUID = 7751590843624211283L;
    private long id;
    private long userId;
    private String userName;
    private String content;
    private String time;

    /**
     * Photo comment. "id" is required, the other keys give 0 or "" when missing.
     */
    public static Comment fromJsonObject(JSONObject json) throws JSONException {
        Comment comment = new Comment();
        comment.id = json.getLong("id");
        comment.userId = json.optLong("user_id");
        comment.userName = json.optString("user_name");
        comment.content = json.optString("content");
        comment.time = json.optString("time");
        return comment;
    }

    /**
     * Discuss comment; same keys as a photo comment.
     */
    public static Comment fromDiscussCommentJsonObject(JSONObject json) throws JSONException {
        return fromJsonObject(json);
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

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
