/*
 * Sends the "adddiscuss" command through BaseApiRequestTask using the Bundle given to the
 * constructor, and converts the JSON reply into a Result with Result.fromJsonObject for the caller
 * to inspect.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.Result;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 发表讨论 (the request of SendDiscussTask, with its reply parsed)
 */
public class WriteDiscussTask extends BaseApiRequestTask<Result> {

    public WriteDiscussTask(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected String getCommandType() {
        return "adddiscuss";
    }

    @Override
    protected Result onHandleResponse(JSONObject json) throws Exception {
        return Result.fromJsonObject(json);
    }

}
