/*
 * Sends the "uploadalbumphoto" command through BaseApiRequestTask with the caller's Bundle; its
 * reply goes through the plain Result.fromJsonObject, not one of the fromUploadImage parsers the
 * other upload tasks use.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.Result;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 上传照片到相册
 */
public class UploadPhotoTask extends BaseApiRequestTask<Result> {

    public UploadPhotoTask(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected String getCommandType() {
        return "uploadalbumphoto";
    }

    @Override
    protected Result onHandleResponse(JSONObject json) throws Exception {
        return Result.fromJsonObject(json);
    }

}
