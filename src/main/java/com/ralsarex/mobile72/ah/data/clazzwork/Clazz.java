/*
 * Builds a class entity from JSON, copying only id, remoteId and name; gradeName and school stay
 * null after fromJsonObject.
 */
package com.ralsarex.mobile72.ah.data.clazzwork;

import com.ralsarex.mobile72.ah.data.BaseData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 班级实体
 */
public class Clazz extends BaseData {

    private static final long serialVersionUID = -280837177776838431L;

    public long id;
    public long remoteId;
    public String name;
    public String gradeName;

    public School school;

    public static Clazz fromJsonObject(JSONObject clazzJson)
            throws JSONException {
        Clazz result = new Clazz();
        // optLong yields 0 when the key is absent or not a number, so a missing id reads as 0.
        result.id = clazzJson.optLong("id");
        result.remoteId = clazzJson.optLong("remoteId");

        result.name = clazzJson.optString("name");

        return result;
    }

}
