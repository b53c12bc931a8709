/*
 * Builds a Bundle with the keys username, password and usertype; every value is stored as a
 * string, so a userType of 2 is put as "2".
 */
package com.ralsarex.mobile72.ah.task.shequ;

import android.os.Bundle;

/**
 * 社区接口请求参数
 */
public class SheQuRequestUtils {

    public static Bundle createOAuthParams(String userName, String password, int userType) {
        Bundle params = new Bundle();
        params.putString("username", userName);
        params.putString("password", password);
        params.putString("usertype", String.valueOf(userType));
        return params;
    }

}
