/*
 * Fetches "shuoshuo.list" from the community API with auth by GET, turns the reply's list array
 * into ShuoShuo objects with Gson and wraps them with ListShuoShuoResult.getObject; no other reply
 * field is read.
 */
package com.ralsarex.mobile72.ah.task.shequ;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.ralsarex.mobile72.ah.data.shequ.ShuoShuo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 获取说说列表
 */
public class ShuoShuoGetListTask extends BaseSheQuApiRequestTask<ShuoShuo.ListShuoShuoResult> {

    public ShuoShuoGetListTask(Bundle params) {
        super(true, RequestMethod.GET, params);
    }

    @Override
    protected String getRequestPath() {
        return "shuoshuo.list";
    }

    @Override
    protected ShuoShuo.ListShuoShuoResult onHandleResponse(String response) throws Exception {
        JSONObject json = new JSONObject(response);
        List<ShuoShuo> list = null;
        if (!json.isNull("list")) {
            list = gson.fromJson(json.getJSONArray("list").toString(), new TypeToken<List<ShuoShuo>>() {
            }.getType());
        }
        // A missing or JSON-null list ends up as an empty list here, so getObject never receives
        // null.
        if (list == null) {
            list = new ArrayList<ShuoShuo>();
        }
        return ShuoShuo.ListShuoShuoResult.getObject(list);
    }

}
