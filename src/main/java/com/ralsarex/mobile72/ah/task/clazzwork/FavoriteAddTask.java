/*
 * Sends an authenticated POST to "favorite/add" with the caller's Bundle as form fields and parses
 * the JSON reply into a Result with fromFavoriteAddJsonObject; invalid JSON throws JSONException.
 */
package com.ralsarex.mobile72.ah.task.clazzwork;

import android.os.Bundle;

import org.json.JSONObject;

public class FavoriteAddTask extends BaseClazzWorkRequestTask<com.ralsarex.mobile72.ah.data.Result> {
	
	public FavoriteAddTask(Bundle params) {
		super(params, RequestMethod.POST);
	}

	@Override
	protected String getRequestPath() {
		return "favorite/add";
	}

	@Override
	protected com.ralsarex.mobile72.ah.data.Result onHandleResponse(String response) throws Exception {
		
		return com.ralsarex.mobile72.ah.data.Result.fromFavoriteAddJsonObject(new JSONObject(response));
	}

}
