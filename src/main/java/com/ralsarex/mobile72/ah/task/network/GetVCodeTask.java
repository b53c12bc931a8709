/*
 * Pairs the "getdentify" command with a parser that wraps the JSON response in a plain Result, and
 * the constructor passes a false flag along with the Bundle.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.Result;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

public class GetVCodeTask extends BaseApiRequestTask<Result> {

	public GetVCodeTask(Bundle bundle) {
		super(false, bundle);
	}

	@Override
	protected String getCommandType() {
		return "getdentify";
	}

	@Override
	protected Result onHandleResponse(JSONObject jsonObj) throws Exception {
		return Result.fromJsonObject(jsonObj);
	}

}
