/*
 * Parses a reply's "msglist" array into MMSInfo objects in array order. fromJsonObject always
 * stores a non-null list in the result through setMmslist.
 */
package com.ralsarex.mobile72.ah.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListMMSInfo extends BaseData {

    private static final long serialVersionUID = 5079622243198267908L;

    private List<MMSInfo> mmslist;

    public static ListMMSInfo fromJsonObject(JSONObject json) throws JSONException {
        ListMMSInfo lmms = new ListMMSInfo();
        List<MMSInfo> mmslst = new ArrayList<MMSInfo>();
        // Only a present, non-null "msglist" is read. When it is absent or JSON null the result
        // carries an empty list, while a non-array value still makes getJSONArray throw.
        if (json.has("msglist") && !json.isNull("msglist")) {
            JSONArray jsa = json.getJSONArray("msglist");
            for (int i = 0; i < jsa.length(); i++) {
                JSONObject obj = jsa.getJSONObject(i);
                MMSInfo mi = MMSInfo.fromJsonObject(obj);
                mmslst.add(mi);
            }
        }
        lmms.setMmslist(mmslst);
        return lmms;
    }

    public List<MMSInfo> getMmslist() {
        return mmslist;
    }

    public void setMmslist(List<MMSInfo> mmslist) {
        this.mmslist = mmslist;
    }

}
