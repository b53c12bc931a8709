/*
 * Builds a school entity from JSON by copying each field with opt getters, so absent keys give 0
 * for numbers and an empty string for text instead of an exception.
 */
package com.ralsarex.mobile72.ah.data.clazzwork;

import com.ralsarex.mobile72.ah.data.BaseData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 学校实体
 */
public class School extends BaseData {

    private static final long serialVersionUID = -5349995900705508786L;

    public long id;
    public long remoteId;
    public String name;
    public String province;
    public String country;
    public String city;
    
    public int type;

    /**
     * Returns a new School on every call; the input object is only read.
     */
    public static School fromJsonObject(JSONObject schoolJson)
            throws JSONException {
        School result = new School();
        result.id = schoolJson.optLong("id");
        result.remoteId = schoolJson.optLong("remoteId");
        result.name = schoolJson.optString("name");

        result.province = schoolJson.optString("province");
        result.city = schoolJson.optString("city");
        result.country = schoolJson.optString("country");

        result.type = schoolJson.optInt("type");

        return result;
    }

}
