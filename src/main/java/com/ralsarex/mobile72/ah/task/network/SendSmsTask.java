/*
 * Sends the caller's Bundle as the sendmsg command through BaseApiRequestTask and parses the JSON
 * reply with Result.fromJsonObject.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.Result;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 发送短信task
 *
 */
public class SendSmsTask extends BaseApiRequestTask<Result>{

    public SendSmsTask(Bundle params) {
        super(params);
    }

    @Override
    protected String getCommandType() {
        return "sendmsg";
    }

    @Override
    protected Result onHandleResponse(JSONObject response) throws Exception {
        return Result.fromJsonObject(response);
    }

}
