/*
 * Fetches "comment.list" from the community API with auth by GET, turns the reply's list array
 * into Comment_sq objects with Gson and wraps them with ListCommentResult_sq.getObject; no other
 * reply field is read.
 */
package com.ralsarex.mobile72.ah.task.shequ;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.ralsarex.mobile72.ah.data.ListCommentResult_sq;
import com.ralsarex.mobile72.ah.data.shequ.Comment_sq;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 获取说说评论列表
 */
public class ShuoShuoCommentsTask extends BaseSheQuApiRequestTask<ListCommentResult_sq> {

    public ShuoShuoCommentsTask(Bundle params) {
        super(true, RequestMethod.GET, params);
    }

    @Override
    protected String getRequestPath() {
        return "comment.list";
    }

    @Override
    protected ListCommentResult_sq onHandleResponse(String response) throws Exception {
        JSONObject json = new JSONObject(response);
        List<Comment_sq> list = null;
        if (!json.isNull("list")) {
            list = gson.fromJson(json.getJSONArray("list").toString(), new TypeToken<List<Comment_sq>>() {
            }.getType());
        }
        // A missing or JSON-null list ends up as an empty list here, so getObject never receives
        // null.
        if (list == null) {
            list = new ArrayList<Comment_sq>();
        }
        return ListCommentResult_sq.getObject(list);
    }

}
