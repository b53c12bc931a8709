/*
 * Sends the getFreeBooksList command, whose camel case is kept exactly as written, and parses the
 * reply into a ListBook.
 */
package com.ralsarex.mobile72.ah.task.network;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.ListBook;
import com.ralsarex.mobile72.ah.task.BaseApiRequestTask;

import org.json.JSONObject;

/**
 * 获取免费书列表
 */
public class GetFreeBookListTask extends BaseApiRequestTask<ListBook> {

    public GetFreeBookListTask(Bundle bundle) {
        super(bundle);
    }

    @Override
    protected String getCommandType() {
        return "getFreeBooksList";
    }

    @Override
    protected ListBook onHandleResponse(JSONObject json) throws Exception {
        return ListBook.fromJsonObject(json);
    }

}
