/*
 * Turns a server reply's "msglist" array into Discuss objects, each paired with the forwarded
 * discussion read from the same JSON entry, and records how many entries were read. Only
 * fromJsonObject fills the list and count; an instance built any other way leaves the list null
 * and the count 0.
 */
package com.ralsarex.mobile72.ah.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 讨论列表数据
 * 
 */
public class ListDiscussResult extends BaseData {

    private static final long serialVersionUID = 386873696382290804L;
    private List<Discuss> mDiscussList;

    private int mCount;

    public static ListDiscussResult fromJsonObject(JSONObject obj) throws JSONException {
        JSONArray jsonArray = obj.getJSONArray("msglist");
        int messageNum = jsonArray.length();
        ListDiscussResult ldr = new ListDiscussResult();
        ldr.mDiscussList = new ArrayList<Discuss>(messageNum);
        for (int i = 0; i < messageNum; i++) {
            JSONObject discussObj = jsonArray.getJSONObject(i);
            Discuss discuss = Discuss.fromJsonObject(discussObj);
            // The same entry object is parsed twice, once for the discussion itself and once for
            // its forwarded part, which is attached before the item is added.
            Discuss forwardDiscuss = Discuss.fromForwardJsonObject(discussObj);
            discuss.setForwardedDiscuss(forwardDiscuss);
            ldr.mDiscussList.add(discuss);
        }
        ldr.mCount = messageNum;
        return ldr;
    }

    public int getCount() {
        return mCount;
    }

    public List<Discuss> getDiscusses() {
        return mDiscussList;
    }
}
