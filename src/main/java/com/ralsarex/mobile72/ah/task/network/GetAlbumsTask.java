/*
 * Sends the getalbums command through the one-argument base constructor and hands the root reply
 * object to ListAlbumResult.fromJsonObject.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.ListAlbumResult;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 获取相册
 */
public class GetAlbumsTask extends BaseApiRequestTask<ListAlbumResult> {

    public GetAlbumsTask(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected String getCommandType() {
        return "getalbums";
    }

    @Override
    protected ListAlbumResult onHandleResponse(JSONObject rootObj) throws Exception {
        return ListAlbumResult.fromJsonObject(rootObj);
    }

}
