/*
 * Parses a reply's msglist array into Auditorium items. Each item is built field by field with
 * optString, so every field is a string even when missing. The list is created before the check,
 * so getAuditoriumList is never null after fromJsonObject.
 */
package com.ralsarex.mobile72.ah.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 讲堂列表
 */
public class ListAuditorium extends BaseData {

    private static final long serialVersionUID = -3528126722069185466L;
    private List<Auditorium> auditoriumList;

    /**
     * Reads "msglist"; a missing or JSON-null msglist gives an empty list. Missing item keys
     * become "" (the DB rejects null strings).
     */
    public static ListAuditorium fromJsonObject(JSONObject json) throws JSONException {
        ListAuditorium result = new ListAuditorium();
        result.auditoriumList = new ArrayList<Auditorium>();
        // isNull is true for both a missing key and a JSON null, so either case leaves the list
        // empty. getJSONArray still throws if msglist holds a value that is not an array.
        if (!json.isNull("msglist")) {
            JSONArray array = json.getJSONArray("msglist");
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws if an element is not an object, which fails the whole parse
                // instead of skipping that item.
                JSONObject item = array.getJSONObject(i);
                Auditorium au = new Auditorium();
                au.setId(item.optString("id"));
                au.setTitle(item.optString("title"));
                au.setTime(item.optString("time"));
                au.setOrator(item.optString("orator"));
                au.setOrator_intro(item.optString("orator_intro"));
                au.setVideo_intro(item.optString("video_intro"));
                au.setVideo_url(item.optString("video_url"));
                // Items keep the array's order, and duplicates are added as they come.
                result.auditoriumList.add(au);
            }
        }
        return result;
    }

    public List<Auditorium> getAuditoriumList() {
        return auditoriumList;
    }
}
