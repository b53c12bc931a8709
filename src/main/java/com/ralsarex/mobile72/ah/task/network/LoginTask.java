/*
 * Pairs the "login" command with a LoginResult parser. Like GetVCodeTask, it passes only a false
 * flag and the Bundle to the base class, with no explicit URL.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.LoginResult;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

public class LoginTask extends BaseApiRequestTask<LoginResult> {

	public LoginTask(Bundle bundle) {
		super(false, bundle);
	}

	@Override
	protected String getCommandType() {
		return "login";
	}

	@Override
	protected LoginResult onHandleResponse(JSONObject jsonObj) throws Exception {
		return LoginResult.fromJsonObject(jsonObj);
	}

}
