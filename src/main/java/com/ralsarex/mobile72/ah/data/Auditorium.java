/*
 * Serializable holder for one video entry: id, title, time, speaker and speaker intro, video intro
 * and video URL. Every field is a string set one at a time through its setter; ListAuditorium
 * fills it field by field from JSON.
 */
package com.ralsarex.mobile72.ah.data;

import java.io.Serializable;

/**
 * 讲堂视频 (the auditorium list and its programme list share this item)
 */
public class Auditorium implements Serializable {

    /**
     * Unlike the BaseData types, this class implements Serializable directly. The fixed
     * serialVersionUID keeps stored bytes readable while the fields stay compatible; changing it
     * makes those bytes fail to deserialize.
     */
    private static final long serialVersionUID = 3174069652829612540L;
    /**
     * The id is a string as read by optString, so a numeric id arrives as its text and a missing
     * one as "".
     */
    private String id;
    private String title;
    private String time;
    private String orator;
    private String orator_intro;
    private String video_intro;
    private String video_url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getOrator() {
        return orator;
    }

    public void setOrator(String orator) {
        this.orator = orator;
    }

    public String getOrator_intro() {
        return orator_intro;
    }

    public void setOrator_intro(String orator_intro) {
        this.orator_intro = orator_intro;
    }

    public String getVideo_intro() {
        return video_intro;
    }

    public void setVideo_intro(String video_intro) {
        this.video_intro = video_intro;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }
}
