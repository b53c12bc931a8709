/*
 * Wraps a community access token read from a JSON reply. fromJsonObject throws JSONException
 * instead of returning an object without a token.
 */
package com.ralsarex.mobile72.ah.data.shequ;

import com.ralsarex.mobile72.ah.data.BaseData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区 access token
 */
public class AccessToken extends BaseData {

    private static final long serialVersionUID = -6247903583361719484L;
    private String accessToken;

    /**
     * "access_token" is required.
     */
    public static AccessToken fromJsonObject(JSONObject json) throws JSONException {
        AccessToken token = new AccessToken();
        // getString also accepts a numeric value and gives its text, while a missing key throws.
        token.accessToken = json.getString("access_token");
        return token;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
