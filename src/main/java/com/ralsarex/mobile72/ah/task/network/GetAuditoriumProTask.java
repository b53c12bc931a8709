/*
 * Sends the getAuditoriumProLst command through the one-argument base constructor and returns the
 * parsed ListAuditorium.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.ListAuditorium;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * Shares ListAuditorium and its fromJsonObject parser with GetAuditoriumTask. Only the command name
 * differs.
 */
public class GetAuditoriumProTask extends BaseApiRequestTask<ListAuditorium> {

    public GetAuditoriumProTask(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected String getCommandType() {
        return "getAuditoriumProLst";
    }

    @Override
    protected ListAuditorium onHandleResponse(JSONObject json) throws Exception {
        // Parsing is identical to the other auditorium task, so any difference between the two
        // lists comes from the server reply alone.
        return ListAuditorium.fromJsonObject(json);
    }

}
