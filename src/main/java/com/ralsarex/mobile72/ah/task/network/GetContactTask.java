/*
 * Sends the getgrouplist command through the one-argument base constructor and turns the reply
 * into a ListSmsContact.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.ListSmsContact;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 获取短信群组信息
 */
public class GetContactTask extends BaseApiRequestTask<ListSmsContact> {

    public GetContactTask(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected String getCommandType() {
        return "getgrouplist";
    }

    @Override
    protected ListSmsContact onHandleResponse(JSONObject json) throws Exception {
        return ListSmsContact.fromJsonObject(json);
    }

}
