/*
 * Pairs the "getGrowUpEasy" command with a parser that returns a ListMMS, not the ListMMSInfo that
 * the detail and favourite tasks return, and uses Consts.MPCM_API_URL with a true flag.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.Consts;
import com.ralsarex.mobile72.ah.data.ListMMS;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

public class GrowUpEasyTask extends BaseApiRequestTask<ListMMS> {

    public GrowUpEasyTask(Bundle bundle) {
        super(Consts.MPCM_API_URL, true, bundle);
    }

    @Override
    protected String getCommandType() {
        return "getGrowUpEasy";
    }

    @Override
    protected ListMMS onHandleResponse(JSONObject jsonObj) throws Exception {
        return ListMMS.fromJsonObject(jsonObj);
    }

}
