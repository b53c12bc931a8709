/*
 * Models a contact group that can come from two sources: fromJsonObject parses a server response,
 * copying the id, member count and name and using Gson for the member list, while fromCursorHelper
 * reads a local row by column name. Each path fills a different set of fields, so role, desc and
 * type are set only from the cursor and group_members only from JSON. A selection flag sits
 * alongside and is never set by either parser.
 */
package com.ralsarex.mobile72.ah.data.clazzwork;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.data.utils.CursorHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClazzWorkContactGroup extends BaseData {

    private static final long serialVersionUID = 447950432504783651L;


    public long group_id;
    public int group_members_count;
    public String group_name;
    public String desc;
    public int role;
    public int classid;

    public static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    /**
     * Starts as an empty list, so a group without members from either path gives an empty list,
     * not null.
     */
    public List<ClazzWorkContact> group_members = new ArrayList<ClazzWorkContact>();
    public int type;


    public static ClazzWorkContactGroup fromJsonObject(JSONObject obj)
            throws JSONException {
    	ClazzWorkContactGroup contactGroup = new ClazzWorkContactGroup();
    	contactGroup.group_id = obj.optInt("group_id");
    	contactGroup.group_members_count = obj.optInt("group_members_count");
    	contactGroup.group_name = obj.optString("group_name");

        if (!obj.isNull("group_members")) {
        	Type collectionType = new TypeToken<Collection<ClazzWorkContact>>() {
            }.getType();
        	
        	contactGroup.group_members = gson.fromJson(
                    obj.optString("group_members"),collectionType);
       	}
    	return contactGroup;
    }

	public static ClazzWorkContactGroup fromCursorHelper(CursorHelper helper) {
		ClazzWorkContactGroup model = new ClazzWorkContactGroup();

		// The cursor column for the group id is named id, and the name column feeds group_name.
		model.group_id = helper.getLong("id");
		model.role = helper.getInt("role");
		model.desc = helper.getString("desc");
		model.group_name = helper.getString("name");
		model.group_members_count = helper.getInt("member_count");
		model.type = helper.getInt("type");


		return model;
	}

	private boolean isSelected;

	public boolean isSelected() {

		return isSelected;
	}

	public void setSelected(boolean isSelected) {

		this.isSelected = isSelected;
	}

	
}
