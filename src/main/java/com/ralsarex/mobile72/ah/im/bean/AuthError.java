package com.ralsarex.mobile72.ah.im.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {"type":"error","code":<int>,"message":<text>}; code 403 asks the client to log in again.
 */
public class AuthError extends MessageIn {

    private int errorCode;
    private String erroMessage;

    public static AuthError fromJson_2(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        AuthError error = new AuthError();
        error.setType(obj.getString("type"));
        error.errorCode = obj.optInt("code");
        error.erroMessage = obj.optString("message");
        return error;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErroMessage() {
        return erroMessage;
    }
}
