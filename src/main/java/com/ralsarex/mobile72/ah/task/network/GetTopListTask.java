/*
 * Pairs the "gettopiclist" command with a ListTopInfo parser. Unlike the Bundle-only constructors,
 * it gives the base class an explicit URL, Consts.MPCM_API_URL, together with a false flag.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.Consts;
import com.ralsarex.mobile72.ah.data.ListTopInfo;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

public class GetTopListTask extends BaseApiRequestTask<ListTopInfo> {

    public GetTopListTask(Bundle bundle) {
        super(Consts.MPCM_API_URL, false, bundle);
    }

    @Override
    protected String getCommandType() {
        return "gettopiclist";
    }

    @Override
    protected ListTopInfo onHandleResponse(JSONObject jsonObj) throws Exception {
        return ListTopInfo.fromJsonObject(jsonObj);
    }

}
