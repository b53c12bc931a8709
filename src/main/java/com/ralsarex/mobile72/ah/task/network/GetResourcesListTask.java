/*
 * Sends getreslist and returns a data.shequ CommonRet carrying a list of Resource. It is built by
 * CommonRet.fromJsonObject, the list counterpart of the detail factory used by
 * GetResourcesInfoTask.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.shequ.CommonRet;
import com.ralsarex.mobile72.ah.data.shequ.Resource;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import java.util.List;

import org.json.JSONObject;

public class GetResourcesListTask extends
        BaseApiRequestTask<CommonRet<List<Resource>>> {
    public GetResourcesListTask(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected String getCommandType() {
        return "getreslist";
    }

    @Override
    protected CommonRet<List<Resource>> onHandleResponse(JSONObject json) throws Exception {
        return CommonRet.fromJsonObject(json);
    }
}
