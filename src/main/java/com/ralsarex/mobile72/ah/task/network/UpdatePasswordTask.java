/*
 * Issues the "update_pwd" command through BaseApiRequestTask, passing the constructor's Bundle on
 * as its parameters, and reads the JSON reply back as a plain Result via Result.fromJsonObject.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.Result;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class UpdatePasswordTask extends BaseApiRequestTask<Result> {

    public UpdatePasswordTask(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected String getCommandType() {
        return "update_pwd";
    }

    @Override
    protected Result onHandleResponse(JSONObject json) throws Exception {
        return Result.fromJsonObject(json);
    }

}
