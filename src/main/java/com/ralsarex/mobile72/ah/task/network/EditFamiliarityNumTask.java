/*
 * Sends the editteacherfamiliaritynumber command and returns a plain Result, while
 * GetQueryFamiliarityNumberTask reads the same numbers into a typed list.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.Result;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 教师端编辑亲情号
 */
public class EditFamiliarityNumTask extends BaseApiRequestTask<Result> {

    public EditFamiliarityNumTask(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected String getCommandType() {
        return "editteacherfamiliaritynumber";
    }

    @Override
    protected Result onHandleResponse(JSONObject json) throws Exception {
        return Result.fromJsonObject(json);
    }

}
