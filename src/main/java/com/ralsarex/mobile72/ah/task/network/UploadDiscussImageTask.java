/*
 * Runs the "uploaddiscussimage" command through BaseApiRequestTask with the caller's Bundle;
 * unlike the plain command tasks, it reads the reply with Result.fromUploadImageJsonObject instead
 * of Result.fromJsonObject.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.Result;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 上传讨论图片, the picture name on the server comes back in Result.getExtras()
 */
public class UploadDiscussImageTask extends BaseApiRequestTask<Result> {

    public UploadDiscussImageTask(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected String getCommandType() {
        return "uploaddiscussimage";
    }

    @Override
    protected Result onHandleResponse(JSONObject json) throws Exception {
        return Result.fromUploadImageJsonObject(json);
    }

}
