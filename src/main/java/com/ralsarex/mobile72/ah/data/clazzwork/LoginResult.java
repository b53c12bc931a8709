/*
 * Parses a login response into its token and, when present, the user object built by
 * User.fromJsonObject.
 */
package com.ralsarex.mobile72.ah.data.clazzwork;

import com.ralsarex.mobile72.ah.data.BaseData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 登录返回结果
 */
public class LoginResult extends BaseData {

	private static final long serialVersionUID = 4980503558799581800L;

	public String token;
	public User shequUser;

	public static LoginResult fromJsonObject(JSONObject obj)
			throws JSONException {
		LoginResult loginResult = new LoginResult();
		loginResult.token = obj.optString("token");
		// A missing or null user key leaves shequUser null; the token becomes an empty string when
		// absent.
		if (!obj.isNull("user")) {
			loginResult.shequUser = User
					.fromJsonObject(obj.optJSONObject("user"));
		}
		return loginResult;
	}

}
