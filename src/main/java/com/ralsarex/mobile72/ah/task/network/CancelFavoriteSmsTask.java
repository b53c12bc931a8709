/*
 * Sends the cancelfav_msg command and parses the reply into a Result; it mirrors FavoriteSmsTask's
 * fav_msg, with the same constructor and parser.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.Result;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 取消收藏短信
 */
public class CancelFavoriteSmsTask extends BaseApiRequestTask<Result> {

    public CancelFavoriteSmsTask(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected String getCommandType() {
        return "cancelfav_msg";
    }

    @Override
    protected Result onHandleResponse(JSONObject json) throws Exception {
        return Result.fromJsonObject(json);
    }

}
