package com.ralsarex.mobile72.ah.data;

import org.json.JSONObject;

/**
 * 成长锦囊的一页. url is a file name under the community server's MMS upload folder. In the
 * favourite list the id is the favourite's id.
 */
public class MMSInfo extends BaseData {

    private static final long serialVersionUID = -8061838592616359135L;
    private String id;
    private String title;
    private String subtitle;
    private String time;
    private String url;
    private String content;

    /**
     * Never throws on missing keys: they become "".
     */
    public static MMSInfo fromJsonObject(JSONObject json) {
        MMSInfo info = new MMSInfo();
        info.id = json.optString("id");
        info.title = json.optString("title");
        info.subtitle = json.optString("subtitle");
        info.time = json.optString("time");
        info.url = json.optString("url");
        info.content = json.optString("content");
        return info;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }
}
