package com.ralsarex.mobile72.ah.data;

import android.database.Cursor;

import com.ralsarex.mobile72.ah.utils.SerializableUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级相册
 */
public class Album extends BaseData {

    private static final long serialVersionUID = -1403952361278416027L;
    private long aid;
    private String name;
    private String url;

    /**
     * "aid" is required; name and url (the cover, an absolute URL) give "" when missing.
     */
    public static Album fromJsonObject(JSONObject json) throws JSONException {
        Album album = new Album();
        album.aid = json.getLong("aid");
        album.name = json.optString("name");
        album.url = json.optString("url");
        return album;
    }

    /**
     * The "album" column holds a serialized Album.
     */
    public static Album fromCursor(Cursor cursor) {
        return (Album) SerializableUtils.fromBytes(cursor.getBlob(cursor.getColumnIndexOrThrow("album")));
    }

    public long getAid() {
        return aid;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
