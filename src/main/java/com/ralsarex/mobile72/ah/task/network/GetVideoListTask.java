package com.ralsarex.mobile72.ah.task.network;

import com.ralsarex.mobile72.ah.data.ListVideoResult;
import com.ralsarex.mobile72.ah.task.AbstractAsyncRequestTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class GetVideoListTask extends AbstractAsyncRequestTask<ListVideoResult> {


    public GetVideoListTask() {
        super("http://203.0.113.10:4885/xyt/resource/video/list", false, RequestMethod.GET);
        mRequestUrl = "http://203.0.113.10:4885/xyt/resource/video/list";
        mNeedAuth = false;
        mMethod = RequestMethod.GET;
    }
    
    public GetVideoListTask(String url) {
        super(url, false, RequestMethod.GET);
    }

    @Override
    protected ListVideoResult handleResponse(JSONObject jsonObj) throws Exception {
        return ListVideoResult.fromJsonObject(jsonObj);
    }

    @Override
    protected HttpGet getHttpGet() throws Exception {
        return new HttpGet(mRequestUrl);
    }

    @Override
    protected HttpPost getHttpPost() throws Exception {
        return null;
    }


}
