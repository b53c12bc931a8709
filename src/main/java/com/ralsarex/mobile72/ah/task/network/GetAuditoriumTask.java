/*
 * Sends getAuditoriumLst and parses the reply with ListAuditorium.fromJsonObject.
 * GetAuditoriumProTask calls the same parser, so changing it affects both tasks.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.ListAuditorium;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

public class GetAuditoriumTask extends BaseApiRequestTask<ListAuditorium> {
    
    public GetAuditoriumTask(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected String getCommandType() {
        return "getAuditoriumLst";
    }

    @Override
    protected ListAuditorium onHandleResponse(JSONObject json) throws Exception {
        return ListAuditorium.fromJsonObject(json);
    }
}
