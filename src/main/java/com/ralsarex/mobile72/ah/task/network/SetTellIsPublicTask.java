/*
 * Sends the "settelpublic" command through BaseApiRequestTask, with the Bundle given to the
 * constructor as its parameters, and turns the JSON reply into a Result with
 * Result.fromJsonObject.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.Result;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 设置电话号码是否公开
 */
public class SetTellIsPublicTask extends BaseApiRequestTask<Result> {

    public SetTellIsPublicTask(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected String getCommandType() {
        return "settelpublic";
    }

    @Override
    protected Result onHandleResponse(JSONObject json) throws Exception {
        return Result.fromJsonObject(json);
    }

}
