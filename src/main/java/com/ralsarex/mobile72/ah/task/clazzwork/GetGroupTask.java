/*
 * Fetches groups from "group/grouplist" by authenticated POST and maps the reply by hand into
 * ClazzWorkContactGroup objects. Each group carries its ClazzWorkContact members, and the groups
 * are wrapped in a CommonRet with the reply's code and value.
 */
package com.ralsarex.mobile72.ah.task.clazzwork;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.clazzwork.ClazzWorkContact;
import com.ralsarex.mobile72.ah.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.ah.data.clazzwork.CommonRet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGroupTask extends BaseClazzWorkRequestTask<CommonRet<List<ClazzWorkContactGroup>>> {

	/**
	 * With an empty Bundle, the request carries only the token the base class adds.
	 */
	public GetGroupTask() {
		this(new Bundle());
	}
	
	public GetGroupTask(Bundle params) {
		super(params, RequestMethod.POST);
	}

	@Override
	protected String getRequestPath() {
		return "group/grouplist";
	}

	@Override
	protected CommonRet<List<ClazzWorkContactGroup>> onHandleResponse(String response) throws Exception {
		CommonRet<List<ClazzWorkContactGroup>> ret = new CommonRet<List<ClazzWorkContactGroup>>();
		JSONObject json = new JSONObject(response);
		// A missing or non-numeric "code" makes parseInt throw NumberFormatException.
		ret.code = Integer.parseInt(json.optString("code"));
		ret.value = json.optString("value");
		JSONArray grouplist = json.getJSONArray("list");
		int size = grouplist.length();
		List<ClazzWorkContactGroup> groups = new ArrayList<ClazzWorkContactGroup>(size);
		for (int i = 0; i < size; i++) {
			ClazzWorkContactGroup groupItem = new ClazzWorkContactGroup();
			// Every field is read with a strict getter, so a single group missing "id", "desc" or
			// "memberlist" throws JSONException and no result is returned.
			JSONObject item = grouplist.getJSONObject(i);
			groupItem.group_id = item.getLong("id");
			groupItem.group_name = item.getString("name");
			groupItem.group_members_count = item
					.getInt("count");
			
			groupItem.desc = item.getString("desc");
			groupItem.role = item.getInt("role");
			groupItem.classid = item.getInt("classid");
			groupItem.type = item.getInt("type");
			JSONArray memberlist = item.getJSONArray("memberlist");
			int membersize = memberlist.length();
			for (int j = 0; j < membersize; j++) {
				JSONObject obj = memberlist.getJSONObject(j);
				ClazzWorkContact member = new ClazzWorkContact();
				member.id = obj.getLong("userid");
				member.name = obj.getString("name");
				// The member's "role" field is stored in member.type.
				member.type = obj.getInt("role");
				member.remoteId = obj.getLong("remoteid");
				
				// Members are appended to the list the group object already holds, so
				// ClazzWorkContactGroup must provide a non-null group_members.
				groupItem.group_members.add(member);
			}
			
			groups.add(groupItem);
		}
		
		ret.list = groups;
		return ret;
	}

}
