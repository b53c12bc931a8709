/*
 * Sends the getschoolnewsinfo command and builds one SchoolNews from the reply with
 * SchoolNews.fromDetailJsonObject, the detail parser.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.SchoolNews;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 学校新闻详情
 */
public class GetSchoolNewsDetailTask extends BaseApiRequestTask<SchoolNews> {

    public GetSchoolNewsDetailTask(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected String getCommandType() {
        return "getschoolnewsinfo";
    }

    @Override
    protected SchoolNews onHandleResponse(JSONObject json) throws Exception {
        return SchoolNews.fromDetailJsonObject(json);
    }

}
