/*
 * Parses the reply's "groupList" array into P2pDialGroup objects, each parsed together with its
 * own members, and keeps the number of groups. A missing "groupList" makes getJSONArray throw
 * JSONException.
 */
package com.ralsarex.mobile72.ah.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class P2pDialGroupResultList extends BaseData {

    private static final long serialVersionUID = -663325913986151101L;

    /**
     * grouptype is public and fromJsonObject never assigns it, so it stays 0 unless a caller sets
     * it.
     */
    public int grouptype;

    private List<P2pDialGroup> mList;

    private int mCount;

    public static P2pDialGroupResultList fromJsonObject(JSONObject obj) throws JSONException {
        P2pDialGroupResultList result = new P2pDialGroupResultList();

        JSONArray jsonArray = obj.getJSONArray("groupList");
        if (null != jsonArray) {
            int size = jsonArray.length();
            List<P2pDialGroup> list = new ArrayList<P2pDialGroup>(size);
            for (int i = 0; i < size; i++) {
                list.add(P2pDialGroup.fromJsonObject(jsonArray.getJSONObject(i)));
            }
            result.mList = list;
            // mCount equals the number of groups parsed; for example, a three-entry array gives 3.
            result.mCount = list.size();
        }

        return result;
    }

    public List<P2pDialGroup> getList() {
        return mList;
    }

    public void setList(List<P2pDialGroup> list) {
        mList = list;
    }

    public int getCount() {
        return mCount;
    }
}
