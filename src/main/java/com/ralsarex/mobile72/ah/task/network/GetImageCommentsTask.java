/*
 * Sends getalbumcomment and parses the reply with ListCommentResult.fromJsonObject. Discussion
 * comments use a different factory on the same result type.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.ListCommentResult;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 获取图片评论列表
 */
public class GetImageCommentsTask extends BaseApiRequestTask<ListCommentResult> {

    public GetImageCommentsTask(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected String getCommandType() {
        return "getalbumcomment";
    }

    @Override
    protected ListCommentResult onHandleResponse(JSONObject json) throws Exception {
        return ListCommentResult.fromJsonObject(json);
    }

}
