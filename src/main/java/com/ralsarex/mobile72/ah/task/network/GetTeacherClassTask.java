/*
 * Pairs the "getgrouplist" command with a parser that builds a ListTeacherClass from the JSON
 * response, and passes the caller's Bundle straight to BaseApiRequestTask.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.ListTeacherClass;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

public class GetTeacherClassTask extends BaseApiRequestTask<ListTeacherClass> {

    public GetTeacherClassTask(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected String getCommandType() {
        return "getgrouplist";
    }

    @Override
    protected ListTeacherClass onHandleResponse(JSONObject jsonObj) throws Exception {
        // Any exception thrown while parsing passes up through the throws clause.
        return ListTeacherClass.fromJsonObject(jsonObj);
    }
}
