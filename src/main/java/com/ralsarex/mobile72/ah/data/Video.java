package com.ralsarex.mobile72.ah.data;

import org.json.JSONObject;

/**
 * 视频. videoUrl is a path relative to the video server (its "video"/"flv" parts are replaced by
 * the playable type before playing).
 */
public class Video extends BaseData {

    private static final long serialVersionUID = 3310934263102981650L;
    private String title;
    private String videoUrl;
    private String image;
    private String description;
    private String from;
    private String time;

    /**
     * Never throws on missing keys: they become "".
     */
    public static Video fromJsonObject(JSONObject json) {
        Video video = new Video();
        video.title = json.optString("title");
        video.videoUrl = json.optString("videourl");
        video.image = json.optString("image");
        video.description = json.optString("description");
        video.from = json.optString("from");
        video.time = json.optString("time");
        return video;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public String getFrom() {
        return from;
    }

    public String getTime() {
        return time;
    }
}
