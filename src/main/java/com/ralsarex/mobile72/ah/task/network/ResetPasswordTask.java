/*
 * Runs the send_pwd command through BaseApiRequestTask with the caller's Bundle and turns the JSON
 * reply into a Result.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.Result;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

public class ResetPasswordTask extends BaseApiRequestTask<Result> {

    public ResetPasswordTask(Bundle params) {
        // Passes false as the first base-constructor argument, while the other two tasks here use
        // the one-argument constructor.
        super(false, params);
    }

    @Override
    protected String getCommandType() {
        return "send_pwd";
    }

    @Override
    protected Result onHandleResponse(JSONObject response) throws Exception {
        return Result.fromJsonObject(response);
    }

}
