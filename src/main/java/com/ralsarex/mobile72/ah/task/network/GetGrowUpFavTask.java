/*
 * Sends getGrowFav to Consts.MPCM_URL with the flag true and parses the reply into an MMSInfo.
 * These base arguments match CollectMMSTask and CanelGrowFavTask.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.Consts;
import com.ralsarex.mobile72.ah.data.MMSInfo;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 精品成长记
 */
public class GetGrowUpFavTask extends BaseApiRequestTask<MMSInfo> {

    public GetGrowUpFavTask(Bundle bundle) {
        super(Consts.MPCM_URL, true, bundle);
    }

    @Override
    protected String getCommandType() {
        return "getGrowFav";
    }

    @Override
    protected MMSInfo onHandleResponse(JSONObject json) throws Exception {
        return MMSInfo.fromJsonObject(json);
    }

}
