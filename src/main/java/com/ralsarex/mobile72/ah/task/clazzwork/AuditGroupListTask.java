/*
 * Posts the caller's parameters with the auth token to "group/invitedauditlist" and builds a
 * CommonRet whose list holds the ContactGroup entries of the reply, along with its code and value.
 */
package com.ralsarex.mobile72.ah.task.clazzwork;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.ralsarex.mobile72.ah.data.clazzwork.CommonRet;
import com.ralsarex.mobile72.ah.data.clazzwork.ContactGroup;

import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuditGroupListTask extends
		BaseClazzWorkRequestTask<CommonRet<List<ContactGroup>>> {

	public AuditGroupListTask(Bundle params) {
		super(params, RequestMethod.POST);
	}

	@Override
	protected String getRequestPath() {
		return "group/invitedauditlist";
	}

	@Override
	protected CommonRet<List<ContactGroup>> onHandleResponse(String response)
			throws Exception {
		CommonRet<List<ContactGroup>> ret = new CommonRet<List<ContactGroup>>();
		JSONObject json = new JSONObject(response);
		// The code arrives as a string, so a missing or non-numeric "code" makes parseInt throw
		// NumberFormatException.
		ret.code = Integer.parseInt(json.optString("code"));
		ret.value = json.optString("value");
		// getJSONArray throws JSONException if "list" is absent; the array is turned back into
		// text so the inherited gson can map it to ContactGroup objects.
		JSONArray groupJsonArr = json.getJSONArray("list");
		List<ContactGroup> list = gson.fromJson(groupJsonArr.toString(),
				new TypeToken<Collection<ContactGroup>>() {
				}.getType());
		ret.list = list;
		return ret;
	}

}
