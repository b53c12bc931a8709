/*
 * Fetches one SMS box, chosen by the SmsBoxType given at construction, by mapping it to a command
 * name and parsing the JSON response into a ListSmsResult.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.ListSmsResult;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

public class GetSmsTask extends BaseApiRequestTask<ListSmsResult> {

    public enum SmsBoxType {
        INBOX,
        OUTBOX,
        FAVBOX;
    }

    private SmsBoxType mSmsType;

    public GetSmsTask(SmsBoxType smsType, Bundle bundle) {
        super(bundle);
        mSmsType = smsType;
    }

    @Override
    protected String getCommandType() {
        String cmdType = null;
        // Each of the three box types maps to its own command. A null mSmsType makes this switch
        // throw NullPointerException, and a constant added without a case would return null.
        switch (mSmsType) {
        case INBOX:
            cmdType = "receive_box";
            break;
        case OUTBOX:
            cmdType = "send_box";
            break;
        case FAVBOX:
            cmdType = "fav_box";
            break;
        }
        return cmdType;
    }

    @Override
    protected ListSmsResult onHandleResponse(JSONObject jsonObj) throws Exception {
        return ListSmsResult.fromJsonObject(jsonObj);
    }

}
