/*
 * Posts to "shuoshuo.add" on the community API, always with auth and POST, and reads the reply
 * through Result.fromJsonObject_sq rather than the fromJsonObject used by the command tasks.
 */
package com.ralsarex.mobile72.ah.task.shequ;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.Result;

import org.json.JSONObject;

/**
 * 发表说说
 */
public class ShuoShuoAddTask extends BaseSheQuApiRequestTask<Result> {

    public ShuoShuoAddTask(Bundle params) {
        super(true, RequestMethod.POST, params);
    }

    @Override
    protected String getRequestPath() {
        return "shuoshuo.add";
    }

    @Override
    protected Result onHandleResponse(String response) throws Exception {
        return Result.fromJsonObject_sq(new JSONObject(response));
    }

}
