/*
 * Sends the delFav command to Consts.MPCM_URL with the flag true and returns a Result. These are
 * the same base arguments used by CollectMMSTask's growFav and by GetGrowUpFavTask.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.Consts;
import com.ralsarex.mobile72.ah.data.Result;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 取消彩信收藏
 */
public class CanelGrowFavTask extends BaseApiRequestTask<Result> {

    public CanelGrowFavTask(Bundle bundle) {
        super(Consts.MPCM_URL, true, bundle);
    }

    @Override
    protected String getCommandType() {
        return "delFav";
    }

    @Override
    protected Result onHandleResponse(JSONObject json) throws Exception {
        return Result.fromJsonObject(json);
    }

}
