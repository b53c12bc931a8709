/*
 * Sends the addalbumcomment command with the given bundle and returns Result.fromJsonObject of the
 * reply, the same plain Result type the other add tasks here return.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.Result;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 相册中添加图片评论
 */
public class AddImageCommentTask extends BaseApiRequestTask<Result> {
    
    public AddImageCommentTask(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected String getCommandType() {
        return "addalbumcomment";
    }

    @Override
    protected Result onHandleResponse(JSONObject json) throws Exception {
        return Result.fromJsonObject(json);
    }

}
