/*
 * Posts the caller's Bundle with the auth token to "admin/transformxxtuser" and parses the JSON
 * reply into a ClassWorkContactResult through its fromJsonObject factory; invalid JSON throws
 * JSONException.
 */
package com.ralsarex.mobile72.ah.task.clazzwork;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.clazzwork.ClassWorkContactResult;

import org.json.JSONObject;

public class ClassWorkContactTask extends BaseClazzWorkRequestTask<ClassWorkContactResult> {

	public ClassWorkContactTask(Bundle params) {
		super(params, RequestMethod.POST);
	}

	@Override
	protected String getRequestPath() {
		return "admin/transformxxtuser";
	}

	@Override
	protected ClassWorkContactResult onHandleResponse(String response) throws Exception {
		return ClassWorkContactResult.fromJsonObject(new JSONObject(response));
	}

}
