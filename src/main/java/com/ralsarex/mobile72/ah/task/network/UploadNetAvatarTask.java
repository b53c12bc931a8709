/*
 * Runs the "uploadavatar" command through BaseApiRequestTask with the constructor's Bundle, and
 * reads the reply with Result.fromUploadImageJsonForXXTObject, a different parser from the one
 * UploadDiscussImageTask uses.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.Result;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 上传头像到校讯通
 */
public class UploadNetAvatarTask extends BaseApiRequestTask<Result> {

    public UploadNetAvatarTask(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected String getCommandType() {
        return "uploadavatar";
    }

    @Override
    protected Result onHandleResponse(JSONObject json) throws Exception {
        return Result.fromUploadImageJsonForXXTObject(json);
    }

}
