/*
 * Sends the getresinfo command and returns the detail form of the CommonRet from the data.shequ
 * package, built by CommonRet.fromDetailJsonObject. This is not the clazzwork CommonRet used by
 * SelectGroupTask.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.shequ.CommonRet;
import com.ralsarex.mobile72.ah.data.shequ.ResourceInfo;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 获取资源详情
 */
public class GetResourcesInfoTask extends BaseApiRequestTask<CommonRet<ResourceInfo>> {

    public GetResourcesInfoTask(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected String getCommandType() {
        return "getresinfo";
    }

    @Override
    protected CommonRet<ResourceInfo> onHandleResponse(JSONObject json) throws Exception {
        return CommonRet.fromDetailJsonObject(json);
    }

}
