/*
 * Posts to the group/search path and turns the JSON reply into a CommonRet holding ContactGroup
 * items. The constructor sets POST, getRequestPath supplies the path, and onHandleResponse parses
 * the reply text.
 */
package com.ralsarex.mobile72.ah.task.clazzwork;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.ralsarex.mobile72.ah.data.clazzwork.CommonRet;
import com.ralsarex.mobile72.ah.data.clazzwork.ContactGroup;
import com.ralsarex.mobile72.ah.task.AbstractAsyncRequestTask;

import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectGroupTask extends
        BaseClazzWorkRequestTask<CommonRet<List<ContactGroup>>> {

    public SelectGroupTask(Bundle bundle) {
        super(bundle, AbstractAsyncRequestTask.RequestMethod.POST);
    }

    @Override
    protected String getRequestPath() {
        return "group/search";
    }

    @Override
    protected CommonRet<List<ContactGroup>> onHandleResponse(String response)
            throws Exception {

        CommonRet<List<ContactGroup>> ret = new CommonRet<List<ContactGroup>>();
        JSONObject json = new JSONObject(response);

        // optString turns a numeric code into text too, so both "code":"0" and "code":0 give 0. A
        // missing or non-numeric code makes parseInt throw, and the exception leaves the method.
        ret.code = Integer.parseInt(json.optString("code"));
        ret.value = json.optString("value");

        // getJSONArray throws when "list" is absent or not an array, so a reply without a list
        // fails instead of returning an empty result.
        JSONArray groupJsonArr = json.getJSONArray("list");
        List<ContactGroup> list = gson.fromJson(groupJsonArr.toString(),
                new TypeToken<Collection<ContactGroup>>() {
                }.getType());

        ret.list = list;
        return ret;
    }

}
