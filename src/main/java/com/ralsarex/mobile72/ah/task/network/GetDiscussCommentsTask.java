/*
 * Sends getdiscusscommentlist and parses the reply with
 * ListCommentResult.fromDiscussCommentJsonObject. GetImageCommentsTask builds the same
 * ListCommentResult type through fromJsonObject instead.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.ListCommentResult;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 获取讨论评论列表
 */
public class GetDiscussCommentsTask extends BaseApiRequestTask<ListCommentResult> {

    public GetDiscussCommentsTask(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected String getCommandType() {
        return "getdiscusscommentlist";
    }

    @Override
    protected ListCommentResult onHandleResponse(JSONObject json) throws Exception {
        return ListCommentResult.fromDiscussCommentJsonObject(json);
    }

}
