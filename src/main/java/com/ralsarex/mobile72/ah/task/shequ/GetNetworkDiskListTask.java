/*
 * Asks the community API for "disk.getdisklist" and builds a CommonRet carrying result, desc and
 * the file list as its obj; the caller chooses the auth flag and request method.
 */
package com.ralsarex.mobile72.ah.task.shequ;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.ralsarex.mobile72.ah.data.shequ.CommonRet;
import com.ralsarex.mobile72.ah.data.shequ.DiskRet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 获取网盘文件列表
 */
public class GetNetworkDiskListTask extends BaseSheQuApiRequestTask<CommonRet<List<DiskRet>>> {

    public GetNetworkDiskListTask(boolean needAuth, RequestMethod method, Bundle params) {
        super(needAuth, method, params);
    }

    @Override
    protected String getRequestPath() {
        return "disk.getdisklist";
    }

    @Override
    protected CommonRet<List<DiskRet>> onHandleResponse(String response) throws Exception {
        JSONObject json = new JSONObject(response);
        CommonRet<List<DiskRet>> ret = new CommonRet<List<DiskRet>>();
        ret.result = json.optInt("result");
        ret.desc = json.optString("desc");
        List<DiskRet> list = null;
        // isNull is true for a missing key as well as a JSON null, so neither reaches
        // getJSONArray, which throws for a value that is not an array.
        if (!json.isNull("list")) {
            list = gson.fromJson(json.getJSONArray("list").toString(), new TypeToken<List<DiskRet>>() {
            }.getType());
        }
        // Example: the reply {"result":1,"desc":"ok"} with no list gives result 1, desc "ok" and
        // an empty list, never a null obj.
        if (list == null) {
            list = new ArrayList<DiskRet>();
        }
        ret.setObj(list);
        return ret;
    }

}
