/*
 * A photo of an album, read from JSON by fromJsonObject and passed between components as a
 * Parcelable. writeToParcel writes pid, aid, url_tiny, url_head and caption in that order, and
 * CREATOR reads them back in the same order, so the two must always change together.
 */
package com.ralsarex.mobile72.ah.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相册中的照片
 */
public class Image implements Parcelable {

    private long pid;
    private long aid;
    private String url_tiny;
    private String url_head;
    private String caption;

    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {

        @Override
        public Image createFromParcel(Parcel source) {
            Image image = new Image();
            // The reads must mirror writeToParcel exactly: two longs, then three strings. Swapping
            // the two longs would put the album id into pid.
            image.pid = source.readLong();
            image.aid = source.readLong();
            image.url_tiny = source.readString();
            image.url_head = source.readString();
            image.caption = source.readString();
            return image;
        }

        @Override
        public Image[] newArray(int size) {
            // Returns an array of the given size whose slots are all null.
            return new Image[size];
        }
    };

    /**
     * "pid" is required; the other keys give 0 or "" when missing.
     */
    public static Image fromJsonObject(JSONObject json) throws JSONException {
        Image image = new Image();
        // Only pid is required. getLong throws JSONException when it is absent, so the whole photo
        // fails to parse.
        image.pid = json.getLong("pid");
        image.aid = json.optLong("aid");
        image.url_tiny = json.optString("url_tiny");
        image.url_head = json.optString("url_head");
        image.caption = json.optString("caption");
        return image;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(pid);
        dest.writeLong(aid);
        dest.writeString(url_tiny);
        dest.writeString(url_head);
        dest.writeString(caption);
    }

    public long getPid() {
        return pid;
    }

    public long getAid() {
        return aid;
    }

    public String getUrl_tiny() {
        return url_tiny;
    }

    public String getUrl_head() {
        return url_head;
    }

    public String getCaption() {
        return caption;
    }
}
