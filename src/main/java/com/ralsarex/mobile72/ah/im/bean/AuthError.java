/*
 * Parses an error frame into its numeric code and text. Only "type" is required: a missing or
 * non-numeric code reads as 0, and a missing message as an empty string.
 */
package com.ralsarex.mobile72.ah.im.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {"type":"error","code":<int>,"message":<text>}; code 403 asks the client to log in again.
 */
public class AuthError extends MessageIn {

    private int errorCode;
    private String errorMessage;

    public static AuthError parse(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        AuthError error = new AuthError();
        error.setType(obj.getString("type"));
        error.errorCode = obj.optInt("code");
        error.errorMessage = obj.optString("message");
        return error;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
