/*
 * Sends an authenticated POST to "group/create" with the caller's Bundle as form fields and parses
 * the JSON reply into a Result through fromVerifyCodeObject.
 */
package com.ralsarex.mobile72.ah.task.clazzwork;

import android.os.Bundle;

import org.json.JSONObject;

public class NewGroupTask extends BaseClazzWorkRequestTask<com.ralsarex.mobile72.ah.data.Result>{

	public NewGroupTask(Bundle params) {
		super(params, RequestMethod.POST);
	}

	@Override
	protected String getRequestPath() {
		return "group/create";
	}

	@Override
	protected com.ralsarex.mobile72.ah.data.Result onHandleResponse(String response) throws Exception {
		
		return com.ralsarex.mobile72.ah.data.Result.fromVerifyCodeObject(new JSONObject(response));
	}

}
