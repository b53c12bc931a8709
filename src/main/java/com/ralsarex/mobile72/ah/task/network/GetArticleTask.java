/*
 * Requests one article with the getinfodetail command against Consts.MPCM_URL with the flag false.
 * These arguments match GetArticleListTask, so both tasks go to the same base URL and differ only
 * in their command and parser.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.Consts;
import com.ralsarex.mobile72.ah.data.Article;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

public class GetArticleTask extends
        BaseApiRequestTask<Article> {

    public GetArticleTask(Bundle bundle) {
        super(Consts.MPCM_URL, false, bundle);
    }

    @Override
    protected String getCommandType() {
        return "getinfodetail";
    }

    @Override
    protected Article onHandleResponse(JSONObject json) throws Exception {
        // Parses through Article.fromDetailJsonObject, a differently named method from the list task's
        // ListArticle.fromJsonObject.
        return Article.fromDetailJsonObject(json);
    }

}
