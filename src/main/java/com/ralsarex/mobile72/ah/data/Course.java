package com.ralsarex.mobile72.ah.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程表中的一节课. week is 1-7, tag 1 for the morning and 2 for the afternoon, section the number
 * of the lesson within that half day.
 */
public class Course extends BaseData {

    private static final long serialVersionUID = 6003473927514582810L;
    private int week;
    private int tag;
    private int section;
    private String name;
    private String time;

    /**
     * week, tag and section are required; name and time give "" when missing.
     */
    public static Course fromJsonObject(JSONObject json) throws JSONException {
        Course course = new Course();
        course.week = json.getInt("week");
        course.tag = json.getInt("tag");
        course.section = json.getInt("section");
        course.name = json.optString("name");
        course.time = json.optString("time");
        return course;
    }

    public int getWeek() {
        return week;
    }

    public int getTag() {
        return tag;
    }

    public int getSection() {
        return section;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }
}
