/*
 * Converts the "msglist" array of a reply into SchoolNews items, keeping array order, and stores
 * the entry count beside them. A missing "msglist" makes getJSONArray throw JSONException instead
 * of yielding an empty list.
 */
package com.ralsarex.mobile72.ah.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学校新闻数据列表
 * 
 */
public class ListSchoolNewResult extends BaseData {

    private static final long serialVersionUID = 1099884431819251403L;
    private List<SchoolNews> mSchoolNews;
    private int mCount;

    public static ListSchoolNewResult fromJsonObject(JSONObject obj) throws JSONException {
        JSONArray jsonArray = obj.getJSONArray("msglist");
        ListSchoolNewResult result = new ListSchoolNewResult();
        int messageNum = jsonArray.length();
        // The list is presized to the array length. Each entry goes to SchoolNews.fromJsonObject,
        // and any exception from it aborts the whole parse.
        result.mSchoolNews = new ArrayList<SchoolNews>(messageNum);
        for (int i = 0; i < messageNum; i++) {
            JSONObject schoolNewsObj = jsonArray.getJSONObject(i);
            SchoolNews news = SchoolNews.fromJsonObject(schoolNewsObj);
            result.mSchoolNews.add(news);
        }
        result.mCount = messageNum;
        return result;
    }

    public int getCount() {
        return mCount;
    }

    public List<SchoolNews> getSchoolNews() {
        return mSchoolNews;
    }
}
