/*
 * Sends query_familiarity_number and parses the reply into a ListTeacherFamiliarityNumberResult.
 * Edits to these numbers go through EditFamiliarityNumTask, which returns only a plain Result.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.ListTeacherFamiliarityNumberResult;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 教师端查询班级亲情号
 */
public class GetQueryFamiliarityNumberTask extends BaseApiRequestTask<ListTeacherFamiliarityNumberResult> {

    public GetQueryFamiliarityNumberTask(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected String getCommandType() {
        return "query_familiarity_number";
    }

    @Override
    protected ListTeacherFamiliarityNumberResult onHandleResponse(JSONObject json) throws Exception {
        return ListTeacherFamiliarityNumberResult.fromJsonObject(json);
    }

}
