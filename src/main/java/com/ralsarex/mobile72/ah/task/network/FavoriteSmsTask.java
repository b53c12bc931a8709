/*
 * Sends the fav_msg command and returns the Result parsed from the reply. CancelFavoriteSmsTask's
 * cancelfav_msg uses the same construction.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.Result;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 收藏短信
 */
public class FavoriteSmsTask extends BaseApiRequestTask<Result> {

    public FavoriteSmsTask(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected String getCommandType() {
        return "fav_msg";
    }

    @Override
    protected Result onHandleResponse(JSONObject json) throws Exception {
        return Result.fromJsonObject(json);
    }

}
