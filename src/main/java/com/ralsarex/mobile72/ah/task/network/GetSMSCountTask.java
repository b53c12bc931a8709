/*
 * Sends getnoticenum and builds an SmsCount from the reply together with the user type given at
 * construction.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.SmsCount;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 获取短信数目类型 组、个人
 */
public class GetSMSCountTask extends BaseApiRequestTask<SmsCount> {
    /**
     * Set once in the constructor and passed unchanged to SmsCount.fromJsonObject when the reply
     * is parsed. This class does not add it to the request.
     */
    private int usertype;

    public GetSMSCountTask(int usertype, Bundle bundle) {
        super(bundle);
        this.usertype = usertype;
    }

    @Override
    protected String getCommandType() {
        return "getnoticenum";
    }

    @Override
    protected SmsCount onHandleResponse(JSONObject json) throws Exception {
        return SmsCount.fromJsonObject(usertype, json);
    }

}
