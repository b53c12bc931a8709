/*
 * Sends the caller's Bundle as the adddiscuss command through BaseApiRequestTask.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.Result;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 发表说说task
 *
 */
public class SendDiscussTask extends BaseApiRequestTask<Result>{

    public SendDiscussTask(Bundle params) {
        super(params);
    }

    @Override
    protected String getCommandType() {
        return "adddiscuss";
    }

    @Override
    protected Result onHandleResponse(JSONObject response) throws Exception {
        // The reply is ignored and null is returned, so no Result is ever produced.
        return null;
    }

}
