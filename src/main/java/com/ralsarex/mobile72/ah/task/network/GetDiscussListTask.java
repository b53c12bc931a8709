/*
 * Sends the getdiscusslist command through the one-argument base constructor and returns the
 * ListDiscussResult parsed from the root reply object.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.ListDiscussResult;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 读取讨论列表
 */
public class GetDiscussListTask extends BaseApiRequestTask<ListDiscussResult> {

    public GetDiscussListTask(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected String getCommandType() {
        return "getdiscusslist";
    }

    @Override
    protected ListDiscussResult onHandleResponse(JSONObject json) throws Exception {
        return ListDiscussResult.fromJsonObject(json);
    }

}
