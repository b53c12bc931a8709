/*
 * Sends the getalbumsdetail command through the one-argument base constructor and parses the whole
 * reply object into a ListImageResult.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.ListImageResult;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 获取相册中的图片
 */
public class GetAlbumImagesTask extends BaseApiRequestTask<ListImageResult> {

    public GetAlbumImagesTask(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected String getCommandType() {
        return "getalbumsdetail";
    }

    @Override
    protected ListImageResult onHandleResponse(JSONObject rootObj) throws Exception {
        return ListImageResult.fromJsonObject(rootObj);
    }

}
