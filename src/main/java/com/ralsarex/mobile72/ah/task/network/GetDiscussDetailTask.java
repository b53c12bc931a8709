/*
 * Sends the getdiscussdetail command and builds a single Discuss from the reply with
 * Discuss.fromDetailJsonObject, not a list parser.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.Discuss;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 读取讨论详情
 */
public class GetDiscussDetailTask extends BaseApiRequestTask<Discuss> {

    public GetDiscussDetailTask(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected String getCommandType() {
        return "getdiscussdetail";
    }

    @Override
    protected Discuss onHandleResponse(JSONObject json) throws Exception {
        return Discuss.fromDetailJsonObject(json);
    }

}
