/*
 * Sends the uploadversion command and turns the reply into a VersionInfo. Unlike most tasks here,
 * it calls the two-argument base constructor and passes false ahead of the bundle.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.VersionInfo;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 检查更新
 */
public class CheckUpdateTask extends BaseApiRequestTask<VersionInfo> {

    public CheckUpdateTask(Bundle bundle) {
        super(false, bundle);
    }

    @Override
    protected String getCommandType() {
        return "uploadversion";
    }

    @Override
    protected VersionInfo onHandleResponse(JSONObject json) throws Exception {
        return VersionInfo.fromJsonObject(json);
    }

}
