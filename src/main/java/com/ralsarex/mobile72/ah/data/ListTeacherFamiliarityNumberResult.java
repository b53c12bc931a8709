/*
 * Parses the reply's "qqlist" array into TeacherFamiliarityNumber entries holding a relation, a
 * number and a dn string, and records how many entries were read. The array itself is required,
 * but each entry's fields are optional.
 */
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

    public static ListTeacherFamiliarityNumberResult fromJsonObject(JSONObject obj) throws JSONException {
        JSONArray jsonArray = obj.getJSONArray("qqlist");
        int size = jsonArray.length();
        ListTeacherFamiliarityNumberResult result = new ListTeacherFamiliarityNumberResult();
        result.mList = new ArrayList<TeacherFamiliarityNumber>(size);
        for (int i = 0; i < size; i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            TeacherFamiliarityNumber familiarityNumber = new TeacherFamiliarityNumber();
            // optString and optInt do not throw here: a missing relation or dn becomes an empty
            // string, and a missing number becomes 0.
            familiarityNumber.setRelation(item.optString("relation"));
            familiarityNumber.setNumber(item.optInt("number"));
            familiarityNumber.setDn(item.optString("dn"));
            result.mList.add(familiarityNumber);
        }
        // mCount is fixed at parse time. A later setList does not update it, so getCount still
        // reports the original entry count.
        result.mCount = size;
        return result;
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
