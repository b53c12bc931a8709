/*
 * Builds a video list from a server reply. Each element of the "list" array goes through
 * Video.fromJsonObject, and the videos keep the order the array gives them.
 */
package com.ralsarex.mobile72.ah.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频列表
 */
public class ListVideoResult extends BaseData {

    private static final long serialVersionUID = -7408606361870412125L;
    private List<Video> mVideoList;

    /**
     * Reads "list"; a missing or JSON-null list gives an empty list.
     */
    public static ListVideoResult fromJsonObject(JSONObject json) throws JSONException {
        ListVideoResult result = new ListVideoResult();
        // The list is created before the null check, so any result built here returns a non-null
        // list from getmVideoList, even when the reply has no videos.
        result.mVideoList = new ArrayList<Video>();
        if (!json.isNull("list")) {
            JSONArray array = json.getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws for an element that is not a JSON object, so one such
                // element fails the whole parse instead of being skipped.
                result.mVideoList.add(Video.fromJsonObject(array.getJSONObject(i)));
            }
        }
        return result;
    }

    public List<Video> getmVideoList() {
        return mVideoList;
    }
}
