/*
 * Sends the adddiscusscomment command with the given bundle through the one-argument base
 * constructor and returns the Result parsed by Result.fromJsonObject from the reply.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.Result;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 添加讨论评论
 */
public class AddDiscussCommentTask extends BaseApiRequestTask<Result> {

    public AddDiscussCommentTask(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected String getCommandType() {
        return "adddiscusscomment";
    }

    @Override
    protected Result onHandleResponse(JSONObject json) throws Exception {
        return Result.fromJsonObject(json);
    }

}
