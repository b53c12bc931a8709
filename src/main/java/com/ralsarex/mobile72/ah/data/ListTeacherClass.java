/*
 * Reads the reply's "groupList" array into TeacherClass objects that carry only each group's id
 * and name, in array order.
 */
package com.ralsarex.mobile72.ah.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListTeacherClass extends BaseData {

    private static final long serialVersionUID = -1833604680065524931L;

    private List<TeacherClass> teacherClass;

    public static ListTeacherClass fromJsonObject(JSONObject json) throws JSONException {
        // A missing "groupList" key throws JSONException rather than producing an empty list.
        JSONArray jsonArray = json.getJSONArray("groupList");
        int size = jsonArray.length();
        ListTeacherClass list = new ListTeacherClass();
        list.teacherClass = new ArrayList<TeacherClass>(size);
        for (int i = 0; i < size; i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            TeacherClass tc = new TeacherClass();
            // Both group_id and group_name are required. getLong and getString throw JSONException
            // if either is missing, which aborts the whole parse with no partial list.
            tc.setId(item.getLong("group_id"));
            tc.setName(item.getString("group_name"));
            list.teacherClass.add(tc);
        }
        return list;
    }


    public List<TeacherClass> getTeacherClass() {
        return teacherClass;
    }

    public void setTeacherClass(List<TeacherClass> teacherClass) {
        this.teacherClass = teacherClass;
    }

}
