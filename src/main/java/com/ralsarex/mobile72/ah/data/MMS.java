/*
 * Holds one issue of the 成长锦囊 list. fromJsonObject builds it from a JSON object, and the values
 * are read back through getters, since the class has no setters.
 */
package com.ralsarex.mobile72.ah.data;

import org.json.JSONObject;

/**
 * 成长锦囊 (one issue of the monthly list)
 */
public class MMS extends BaseData {

    private static final long serialVersionUID = 1917606345466587732L;
    /**
     * The id is kept as text. optString turns a numeric JSON id into its string form, so 12 and
     * "12" both give "12".
     */
    private String id;
    private String title;
    private String time;

    /**
     * Never throws on missing keys: they become "".
     */
    public static MMS fromJsonObject(JSONObject json) {
        MMS mms = new MMS();
        mms.id = json.optString("id");
        mms.title = json.optString("title");
        mms.time = json.optString("time");
        return mms;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }
}
