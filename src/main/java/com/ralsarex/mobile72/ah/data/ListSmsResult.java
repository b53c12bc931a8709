/*
 * Builds Sms objects directly from the fields of each "msglist" entry and keeps the number of
 * entries read. Every field is read with an opt call, so a missing field becomes 0 or an empty
 * string instead of an error. Both paths of fromJsonObject store a non-null list and a matching
 * count.
 */
package com.ralsarex.mobile72.ah.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信数据列表
 * 
 */
public class ListSmsResult extends BaseData {

    private static final long serialVersionUID = -2308985913986126134L;
    private List<Sms> mSmsList;
    private int mCount;

    public static ListSmsResult fromJsonObject(JSONObject obj) throws JSONException {
        final ListSmsResult lss = new ListSmsResult();
        // isNull is true both for a missing key and for a JSON null. Either case takes the else
        // branch, which yields an empty list with count 0.
        if (!obj.isNull("msglist")) {
            JSONArray jsonArray = obj.getJSONArray("msglist");
            int messageNum = jsonArray.length();
            lss.mSmsList = new ArrayList<Sms>(messageNum);
            for (int i = 0; i < messageNum; i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                Sms sms = new Sms();
                sms.setId(item.optLong("msg_id"));
                sms.setContent(item.optString("content"));
                sms.setSenderId(item.optLong("senderid"));
                sms.setSender(item.optString("sendername"));
                sms.setType(item.optInt("msg_type"));
                sms.setStudentId(item.optLong("student_id"));
                sms.setTimestamp(item.optString("timestamp"));
                sms.setReceiver(item.optString("receiver"));
                lss.mSmsList.add(sms);
            }
            // The count equals the array length; for example, two messages give 2.
            lss.mCount = messageNum;
        } else {
            JSONArray jsonArray = new JSONArray();
            int messageNum = jsonArray.length();
            lss.mSmsList = new ArrayList<Sms>(messageNum);
            lss.mCount = messageNum;
        }
        return lss;
    }

    public List<Sms> getSmsList() {
        return mSmsList;
    }

    public void setSmsList(List<Sms> smsList) {
        this.mSmsList = smsList;
    }

    public int getCount() {
        return mCount;
    }
}
