/*
 * Sends the "teacherp2pdial" command through BaseApiRequestTask with the Bundle given to the
 * constructor as parameters; the JSON reply becomes a Result through Result.fromJsonObject, the
 * same parsing several sibling command tasks use.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.Result;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 老师发起亲情电话
 */
public class Teacherp2pDialRequestTask extends BaseApiRequestTask<Result> {

    public Teacherp2pDialRequestTask(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected String getCommandType() {
        return "teacherp2pdial";
    }

    @Override
    protected Result onHandleResponse(JSONObject json) throws Exception {
        return Result.fromJsonObject(json);
    }

}
