/*
 * Pairs the "getGrowFavLst" command with a ListMMSInfo parser and gives the base class
 * Consts.MPCM_API_URL and a true flag. It differs from GrowUpEasyDetailTask only in the command
 * name.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.Consts;
import com.ralsarex.mobile72.ah.data.ListMMSInfo;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

public class GrowUpEasyFavListTask extends BaseApiRequestTask<ListMMSInfo> {

    public GrowUpEasyFavListTask(Bundle bundle) {
        super(Consts.MPCM_API_URL, true, bundle);
    }

    @Override
    protected String getCommandType() {
        return "getGrowFavLst";
    }

    @Override
    protected ListMMSInfo onHandleResponse(JSONObject jsonObj) throws Exception {
        return ListMMSInfo.fromJsonObject(jsonObj);
    }

}
