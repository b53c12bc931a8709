/*
 * Builds a list of MMS objects from a reply's "msglist" array, one per entry in array order.
 * fromJsonObject always stores a non-null list in the result.
 */
package com.ralsarex.mobile72.ah.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListMMS extends BaseData {

    private static final long serialVersionUID = 5079622243198267918L;

    private List<MMS> mmslist;

    public static ListMMS fromJsonObject(JSONObject json) throws JSONException {
        ListMMS lmms = new ListMMS();
        List<MMS> mmslst = new ArrayList<MMS>();
        // A missing key or a JSON null for "msglist" is tolerated: the loop is skipped and the
        // result holds an empty list rather than throwing.
        if (json.has("msglist") && !json.isNull("msglist")) {
            JSONArray jsa = json.getJSONArray("msglist");
            for (int i = 0; i < jsa.length(); i++) {
                JSONObject obj = jsa.getJSONObject(i);
                MMS mi = MMS.fromJsonObject(obj);
                mmslst.add(mi);
            }
        }
        lmms.setMmslist(mmslst);
        return lmms;
    }

    public List<MMS> getMmslist() {
        return mmslist;
    }

    public void setMmslist(List<MMS> mmslist) {
        this.mmslist = mmslist;
    }

}
