/*
 * Pairs the "getGrowDetail" command with a ListMMSInfo parser and sends the Bundle to the base
 * class with Consts.MPCM_API_URL and a true flag. GrowUpEasyFavListTask shares this setup and
 * parser.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.Consts;
import com.ralsarex.mobile72.ah.data.ListMMSInfo;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

public class GrowUpEasyDetailTask extends BaseApiRequestTask<ListMMSInfo> {

    public GrowUpEasyDetailTask(Bundle bundle) {
        super(Consts.MPCM_API_URL, true, bundle);
    }

    @Override
    protected String getCommandType() {
        return "getGrowDetail";
    }

    @Override
    protected ListMMSInfo onHandleResponse(JSONObject jsonObj) throws Exception {
        return ListMMSInfo.fromJsonObject(jsonObj);
    }

}
