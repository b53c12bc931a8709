/*
 * Sends gettopicinfolist to Consts.MPCM_URL with the flag false and parses the reply into a
 * ListArticle. GetArticleTask uses the same URL and flag for single-article detail.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.Consts;
import com.ralsarex.mobile72.ah.data.ListArticle;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

public class GetArticleListTask extends
        BaseApiRequestTask<ListArticle> {

    public GetArticleListTask(Bundle bundle) {
        super(Consts.MPCM_URL, false, bundle);
    }

    @Override
    protected String getCommandType() {
        return "gettopicinfolist";
    }

    @Override
    protected ListArticle onHandleResponse(JSONObject json) throws Exception {
        return ListArticle.fromJsonObject(json);
    }

}
