/*
 * Sends the growFav command to Consts.MPCM_URL with the flag true and returns a Result.
 * CanelGrowFavTask's delFav uses the same base arguments.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.Consts;
import com.ralsarex.mobile72.ah.data.Result;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 收藏彩信
 */
public class CollectMMSTask extends BaseApiRequestTask<Result> {

    public CollectMMSTask(Bundle bundle) {
        super(Consts.MPCM_URL, true, bundle);
    }

    @Override
    protected String getCommandType() {
        return "growFav";
    }

    @Override
    protected Result onHandleResponse(JSONObject json) throws Exception {
        return Result.fromJsonObject(json);
    }

}
