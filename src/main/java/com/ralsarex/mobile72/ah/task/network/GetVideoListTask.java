/*
 * Builds a GET request for the video list, at either the fixed Consts.VIDEO_URL path or a URL the
 * caller supplies, and parses the JSON response into a ListVideoResult.
 */
package com.ralsarex.mobile72.ah.task.network;

import com.ralsarex.mobile72.ah.Consts;
import com.ralsarex.mobile72.ah.data.ListVideoResult;
import com.ralsarex.mobile72.ah.task.AbstractAsyncRequestTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class GetVideoListTask extends AbstractAsyncRequestTask<ListVideoResult> {


    public GetVideoListTask() {
        super(Consts.VIDEO_URL + "/resource/video/list", false, RequestMethod.GET);
        // These fields receive the same URL, auth flag and method that were already handed to the
        // super constructor.
        mRequestUrl = Consts.VIDEO_URL + "/resource/video/list";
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
        // Both constructors pass RequestMethod.GET, so getHttpGet builds the request and this
        // method returns null.
        return null;
    }


}
