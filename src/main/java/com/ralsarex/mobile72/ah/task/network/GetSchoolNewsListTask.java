/*
 * Sends the getschoolnewslist command through the one-argument base constructor and parses the
 * root reply object into a ListSchoolNewResult.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.ListSchoolNewResult;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 学校新闻列表
 */
public class GetSchoolNewsListTask extends BaseApiRequestTask<ListSchoolNewResult> {

    public GetSchoolNewsListTask(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected String getCommandType() {
        return "getschoolnewslist";
    }

    @Override
    protected ListSchoolNewResult onHandleResponse(JSONObject json) throws Exception {
        return ListSchoolNewResult.fromJsonObject(json);
    }

}
