/*
 * Requests the favorites list from "favorite/list" by authenticated POST and parses the JSON reply
 * with FavoriteResult.fromJsonObject; invalid JSON throws JSONException.
 */
package com.ralsarex.mobile72.ah.task.clazzwork;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.FavoriteResult;

import org.json.JSONObject;

public class FavoriteGetTask extends BaseClazzWorkRequestTask<FavoriteResult> {

	public FavoriteGetTask(Bundle params) {
		super(params, RequestMethod.POST);
	}

	@Override
	protected String getRequestPath() {
		return "favorite/list";
	}

	@Override
	protected FavoriteResult onHandleResponse(String response) throws Exception {
		
		return FavoriteResult.fromJsonObject(new JSONObject(response));
	}

}
