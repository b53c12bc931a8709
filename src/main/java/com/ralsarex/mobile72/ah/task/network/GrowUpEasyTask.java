package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.ListMMS;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

public class GrowUpEasyTask extends BaseApiRequestTask<ListMMS> {

    public GrowUpEasyTask(Bundle bundle) {
        super("http://school-api.example:8801/mpcm/terminal/terminal.do", true, bundle);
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
