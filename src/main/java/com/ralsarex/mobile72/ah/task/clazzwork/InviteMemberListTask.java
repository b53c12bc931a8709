/*
 * Posts the caller's Bundle with the auth token to "group/caninviteusers" and maps the whole JSON
 * reply onto GroupMemberList with the inherited gson, in the same way as GroupMemberListTask.
 */
package com.ralsarex.mobile72.ah.task.clazzwork;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.ralsarex.mobile72.ah.data.clazzwork.GroupMemberList;

public class InviteMemberListTask extends BaseClazzWorkRequestTask<GroupMemberList> {
	
	public InviteMemberListTask(Bundle params) {
		super(params, RequestMethod.POST);
	}

	@Override
	protected String getRequestPath() {
		return "group/caninviteusers";
	}

	@Override
	protected GroupMemberList onHandleResponse(String response) throws Exception {
		return gson.fromJson(response, new TypeToken<GroupMemberList>() {
		}.getType());
	}

}
