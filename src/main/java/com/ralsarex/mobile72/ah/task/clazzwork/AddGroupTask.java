/*
 * Sends an authenticated POST to "group/join" with the caller's Bundle as form fields and the
 * token the base class adds, then turns the JSON reply into a Result.
 */
package com.ralsarex.mobile72.ah.task.clazzwork;

import android.os.Bundle;

import org.json.JSONObject;

public class AddGroupTask extends BaseClazzWorkRequestTask<com.ralsarex.mobile72.ah.data.Result> {
	
	public AddGroupTask(Bundle params) {
		super(params, RequestMethod.POST);
	}

	@Override
	protected String getRequestPath() {
		return "group/join";
	}

	@Override
	protected com.ralsarex.mobile72.ah.data.Result onHandleResponse(String response) throws Exception {
		
		// Parsing goes through fromVerifyCodeObject; a reply that is not valid JSON throws
		// JSONException out of this method.
		return com.ralsarex.mobile72.ah.data.Result.fromVerifyCodeObject(new JSONObject(response));
	}

}
