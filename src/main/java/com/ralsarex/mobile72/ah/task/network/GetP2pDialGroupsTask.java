/*
 * Sends the getstudentinfo command and turns the reply into a P2pDialGroupResultList through its
 * fromJsonObject factory, using the one-argument base constructor.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.P2pDialGroupResultList;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 获取同学信息互拨的班级联系人
 */
public class GetP2pDialGroupsTask extends BaseApiRequestTask<P2pDialGroupResultList> {

    public GetP2pDialGroupsTask(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected String getCommandType() {
        return "getstudentinfo";
    }

    @Override
    protected P2pDialGroupResultList onHandleResponse(JSONObject json) throws Exception {
        return P2pDialGroupResultList.fromJsonObject(json);
    }

}
