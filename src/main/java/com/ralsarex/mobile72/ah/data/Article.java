package com.ralsarex.mobile72.ah.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题文章. The list item carries id, title, time and city; the detail adds the content and the
 * attachments (the first one's image is shown).
 */
public class Article extends BaseData {

    private static final long serialVersionUID = -2270419531787930164L;
    private String info_id;
    private String info_title;
    private String time;
    private int city_id;
    private String content;
    private List<Attached> attachedList;

    /**
     * List item: "info_id" and "info_title" are required, time and city_id give "" or 0.
     */
    public static Article fromJsonObject(JSONObject json) throws JSONException {
        Article art = new Article();
        art.info_id = json.getString("info_id");
        art.info_title = json.getString("info_title");
        art.time = json.optString("time");
        art.city_id = json.optInt("city_id");
        return art;
    }

    /**
     * Detail (root of the reply): "content" and the "attached" array are required; each
     * attachment is {url} where url is a path starting with "/" or "".
     */
    public static Article fromDetailJsonObject(JSONObject json) throws JSONException {
        Article art = new Article();
        art.info_id = json.optString("info_id");
        art.info_title = json.optString("info_title");
        art.time = json.optString("time");
        art.city_id = json.optInt("city_id");
        art.content = json.getString("content");
        JSONArray array = json.getJSONArray("attached");
        art.attachedList = new ArrayList<Attached>(array.length());
        for (int i = 0; i < array.length(); i++) {
            Attached at = new Attached();
            at.url = array.getJSONObject(i).optString("url");
            art.attachedList.add(at);
        }
        return art;
    }

    public String getInfo_id() {
        return info_id;
    }

    public void setInfo_id(String info_id) {
        this.info_id = info_id;
    }

    public String getInfo_title() {
        return info_title;
    }

    public void setInfo_title(String info_title) {
        this.info_title = info_title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getCity_id() {
        return city_id;
    }

    public String getContent() {
        return content;
    }

    public List<Attached> getAttachedList() {
        return attachedList;
    }

    /**
     * 文章附件
     */
    public static class Attached implements Serializable {

        private static final long serialVersionUID = 5318867320712207962L;
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
