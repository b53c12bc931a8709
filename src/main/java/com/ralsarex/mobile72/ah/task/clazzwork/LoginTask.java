/*
 * Calls "api/login" by GET without authentication, so the caller's Bundle becomes the query string
 * with no token or signature, and the JSON reply becomes a LoginResult.
 */
package com.ralsarex.mobile72.ah.task.clazzwork;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.clazzwork.LoginResult;

import org.json.JSONObject;

public class LoginTask extends BaseClazzWorkRequestTask<LoginResult> {

	public LoginTask(Bundle params) {
		super(false, RequestMethod.GET, params);
		needsig=false;
	}

	@Override
	protected String getRequestPath() {
		return "api/login";
	}

	@Override
	protected LoginResult onHandleResponse(String response) throws Exception {
		
		return LoginResult.fromJsonObject(new JSONObject(response));
	}

}
