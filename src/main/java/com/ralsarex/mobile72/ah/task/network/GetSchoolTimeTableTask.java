/*
 * Ties the command name "getschedule" to a parser that builds a SchoolTableResult from the JSON
 * response, and hands the caller's Bundle unchanged to BaseApiRequestTask.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.SchoolTableResult;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

public class GetSchoolTimeTableTask extends BaseApiRequestTask<SchoolTableResult> {

    public GetSchoolTimeTableTask(Bundle params) {
        super(params);
    }

    @Override
    protected String getCommandType() {
        return "getschedule";
    }

    @Override
    protected SchoolTableResult onHandleResponse(JSONObject jsonObj) throws Exception {
        // Parsing is left entirely to SchoolTableResult, and any exception it throws passes up
        // through the throws clause.
        return SchoolTableResult.fromJsonObject(jsonObj);
    }

}
