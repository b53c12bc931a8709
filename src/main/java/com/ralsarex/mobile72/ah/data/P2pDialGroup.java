/*
 * Holds one dialing group: its name, its id, a declared member count and the list of P2pDialUser
 * members parsed from JSON. fromJsonObject fills it from a server entry, and fromCursor restores a
 * whole instance from a serialized blob kept in a database column. The member list and mCount are
 * set only when "group_members" is present and non-null; otherwise mList stays null and mCount
 * stays 0.
 */
package com.ralsarex.mobile72.ah.data;

import android.database.Cursor;

import com.ralsarex.mobile72.ah.utils.SerializableUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class P2pDialGroup extends BaseData {

    private static final long serialVersionUID = -663325913986151101L;

    private String group_name;

    /**
     * This count is stored as the server sends it and is independent of mCount, which counts the
     * members actually parsed.
     */
    private int group_members_count;

    private long group_id;


    private List<P2pDialUser> mList;

    private int mCount;

    public static P2pDialGroup fromJsonObject(JSONObject obj) throws JSONException {
        P2pDialGroup result = new P2pDialGroup();
        result.group_name = obj.getString("group_name");
        result.group_members_count = obj.getInt("group_members_count");
        result.group_id = obj.getLong("group_id");
        // isNull covers both a missing key and a JSON null, so a group without members still
        // parses.
        if (!obj.isNull("group_members")) {
            JSONArray jsonArray = obj.getJSONArray("group_members");
            if (null != jsonArray) {
                int size = jsonArray.length();
                List<P2pDialUser> list = new ArrayList<P2pDialUser>(size);
                for (int i = 0; i < size; i++) {
                    list.add(P2pDialUser.fromJsonObject(jsonArray.getJSONObject(i)));
                }
                result.mList = list;
                result.mCount = list.size();
            }
        }
        return result;
    }

    public List<P2pDialUser> getList() {
        return mList;
    }

    public void setList(List<P2pDialUser> list) {
        mList = list;
    }

    public int getCount() {
        return mCount;
    }

    public long getGroup_id() {
        return group_id;
    }

    public void setGroup_id(long group_id) {
        this.group_id = group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public int getGroup_members_count() {
        return group_members_count;
    }

    public void setGroup_members_count(int group_members_count) {
        this.group_members_count = group_members_count;
    }
    public static P2pDialGroup fromCursor(final Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException when no column named P2pDialGroup
        // exists. The blob is turned back into an object and cast, so a blob holding another type
        // fails with ClassCastException.
        return (P2pDialGroup) SerializableUtils.fromBytes(cursor.getBlob(cursor.getColumnIndexOrThrow("P2pDialGroup")));
    }
}
