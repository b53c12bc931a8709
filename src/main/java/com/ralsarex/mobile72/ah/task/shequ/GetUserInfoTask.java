/*
 * Requests "user.info" from the community API with the auth flag and method the caller passes, and
 * maps the whole reply body onto a User with Gson, without checking a result code first.
 */
package com.ralsarex.mobile72.ah.task.shequ;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.data.shequ.User;

/**
 * 获取社区用户信息
 */
public class GetUserInfoTask extends BaseSheQuApiRequestTask<User> {

    public GetUserInfoTask(boolean needAuth, RequestMethod method, Bundle params) {
        super(needAuth, method, params);
    }

    @Override
    protected String getRequestPath() {
        return "user.info";
    }

    @Override
    protected User onHandleResponse(String response) throws Exception {
        return gson.fromJson(response, User.class);
    }

}
