/*
 * Exchanges login parameters, such as the Bundle from SheQuRequestUtils.createOAuthParams, for an
 * AccessToken: it always posts to "oauth.token" without auth and parses the reply with
 * AccessToken.fromJsonObject.
 */
package com.ralsarex.mobile72.ah.task.shequ;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.shequ.AccessToken;

import org.json.JSONObject;

/**
 * 社区登录, 取得 access token
 */
public class OAuthTask extends BaseSheQuApiRequestTask<AccessToken> {

    public OAuthTask(Bundle params) {
        super(false, RequestMethod.POST, params);
    }

    @Override
    protected String getRequestPath() {
        return "oauth.token";
    }

    @Override
    protected AccessToken onHandleResponse(String response) throws Exception {
        return AccessToken.fromJsonObject(new JSONObject(response));
    }

}
