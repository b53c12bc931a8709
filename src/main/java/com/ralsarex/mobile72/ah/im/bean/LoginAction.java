/*
 * Builds the outgoing login message carrying an access token and the client platform.
 */
package com.ralsarex.mobile72.ah.im.bean;

public class LoginAction extends Action {

	public LoginAction(String accessToken){
		put(KEY_ACTION, VALUE_LOGIN);
		put("token", accessToken);
		put("from", "android");
	}
	
}
