/*
 * Holds the details of one shared resource, parsed from the server's reply into public fields that
 * callers read directly. fromJsonObject throws when res_name or res_url is absent, so any object
 * it returns has both. The other fields take "" or 0 as defaults.
 */
package com.ralsarex.mobile72.ah.data.shequ;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源详情
 */
public class ResourceInfo implements Serializable {

    private static final long serialVersionUID = 4710523890364791727L;
    public String res_name;
    public String res_info;
    public String grade;
    public String subject;
    public String version;
    public String upload_time;
    /**
     * optInt gives 0 for a missing or non-numeric count, so a stored 0 cannot be told apart from
     * an absent value.
     */
    public int view_count;
    public int down_count;
    /**
     * The size stays a string. optString turns a numeric JSON size into its text, so no arithmetic
     * is done on it here.
     */
    public String res_size;
    public String res_url;

    /**
     * Reads the root of the reply. "res_name" and "res_url" are required; the other keys give ""
     * or 0 when missing.
     */
    public static ResourceInfo fromJsonObject(JSONObject json) throws JSONException {
        ResourceInfo info = new ResourceInfo();
        info.res_name = json.getString("res_name");
        info.res_info = json.optString("res_info");
        info.grade = json.optString("grade");
        info.subject = json.optString("subject");
        info.version = json.optString("version");
        info.upload_time = json.optString("upload_time");
        info.view_count = json.optInt("view_count");
        info.down_count = json.optInt("down_count");
        info.res_size = json.optString("res_size");
        // This read comes last, so a reply missing only res_url still runs through all the
        // optional reads before it throws.
        info.res_url = json.getString("res_url");
        return info;
    }
}
