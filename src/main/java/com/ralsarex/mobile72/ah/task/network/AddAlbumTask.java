/*
 * Sends the addclazzalbum command through the one-argument BaseApiRequestTask constructor and
 * returns the Result that Result.fromJsonObject builds from the JSON reply.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.Result;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 添加相册
 */
public class AddAlbumTask extends BaseApiRequestTask<Result> {
    
    public AddAlbumTask(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected String getCommandType() {
        return "addclazzalbum";
    }

    @Override
    protected Result onHandleResponse(JSONObject json) throws Exception {
        return Result.fromJsonObject(json);
    }

}
