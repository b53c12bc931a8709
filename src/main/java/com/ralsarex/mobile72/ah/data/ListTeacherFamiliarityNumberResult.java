package com.ralsarex.mobile72.ah.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListTeacherFamiliarityNumberResult extends BaseData {

    private static final long serialVersionUID = -1093325913986156921L;
    private List<TeacherFamiliarityNumber> mList;
    private int mCount;

    /**
     * Reads the "qqlist" array rather than "msglist". The array itself is required, but each
     * item's fields are optional: a missing number gives 0, a missing string gives "".
     */
    public static ListTeacherFamiliarityNumberResult fromJsonObject(JSONObject obj) throws JSONException {
        JSONArray jsonArray = obj.getJSONArray("qqlist");
        int size = jsonArray.length();
        ListTeacherFamiliarityNumberResult lss = new ListTeacherFamiliarityNumberResult();
        lss.mList = new ArrayList<TeacherFamiliarityNumber>(size);
        for (int i = 0; i < size; i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            TeacherFamiliarityNumber sms = new TeacherFamiliarityNumber();
            sms.setRelation(item.optString("relation"));
            sms.setNumber(item.optInt("number"));
            sms.setDn(item.optString("dn"));
            lss.mList.add(sms);
        }
        // Always equals the list size.
        lss.mCount = size;
        return lss;
    }

    public List<TeacherFamiliarityNumber> getList() {
        return mList;
    }

    public void setList(List<TeacherFamiliarityNumber> list) {
        mList = list;
    }

    public int getCount() {
        return mCount;
    }
}
