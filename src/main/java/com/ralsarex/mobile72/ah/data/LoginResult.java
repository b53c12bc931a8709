/*
 * Turns the login reply into the user's id, name, role, access token and class data. A teacher's
 * class comes from classid and clazzname, and a parent's classes come from parentlist. A missing
 * required key throws JSONException and no result is returned. The optional keys fall back to 0 or
 * "".
 */
package com.ralsarex.mobile72.ah.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校讯通登录结果. user_type 1 is a teacher (classid / clazzname), 3 a parent (parentlist).
 */
public class LoginResult extends BaseData {

    private static final long serialVersionUID = -4372208496152834911L;
    private long id;
    private String name;
    private int type;
    private String accessToken;
    private long classId;
    private String className;
    private int is_public;
    /**
     * This list is non-null after fromJsonObject. It is empty when the reply has no parentlist or
     * has it as JSON null.
     */
    private List<ParentClass> parentClassList;

    /**
     * user_id, user_type and access_token are required; the other keys give 0 or "" when
     * missing. A missing parentlist leaves the list empty.
     */
    public static LoginResult fromJsonObject(JSONObject json) throws JSONException {
        LoginResult lr = new LoginResult();
        lr.id = json.getLong("user_id");
        lr.name = json.optString("user_name");
        // The type selects the meaning of the other fields: with 1 the class fields apply, and
        // with 3 parentClassList does. No other value is checked here.
        lr.type = json.getInt("user_type");
        lr.accessToken = json.getString("access_token");
        // optLong gives 0 both for a missing classid and for one that is not numeric, so a 0 here
        // cannot be told apart from an absent value.
        lr.classId = json.optLong("classid");
        lr.className = json.optString("clazzname");
        lr.is_public = json.optInt("is_public");
        lr.parentClassList = new ArrayList<ParentClass>();
        if (!json.isNull("parentlist")) {
            JSONArray array = json.getJSONArray("parentlist");
            for (int i = 0; i < array.length(); i++) {
                // ParentClass.fromJsonObject parses each entry. An entry that is not an object
                // throws and aborts the whole login parse.
                lr.parentClassList.add(ParentClass.fromJsonObject(array.getJSONObject(i)));
            }
        }
        return lr;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public int getIs_public() {
        return is_public;
    }

    public List<ParentClass> getParentClassList() {
        return parentClassList;
    }
}
