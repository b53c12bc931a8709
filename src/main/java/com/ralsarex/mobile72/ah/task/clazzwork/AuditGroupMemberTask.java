/*
 * Sends an authenticated POST to "group/audit" with the caller's Bundle as form fields and parses
 * the JSON reply into a Result through fromVerifyCodeObject; invalid JSON throws JSONException.
 */
package com.ralsarex.mobile72.ah.task.clazzwork;

import android.os.Bundle;

import org.json.JSONObject;

public class AuditGroupMemberTask extends BaseClazzWorkRequestTask<com.ralsarex.mobile72.ah.data.Result> {
	
	public AuditGroupMemberTask(Bundle params) {
		super(params, RequestMethod.POST);
	}

	@Override
	protected String getRequestPath() {
		return "group/audit";
	}

	@Override
	protected com.ralsarex.mobile72.ah.data.Result onHandleResponse(String response) throws Exception {
		
		return com.ralsarex.mobile72.ah.data.Result.fromVerifyCodeObject(new JSONObject(response));
	}

}
