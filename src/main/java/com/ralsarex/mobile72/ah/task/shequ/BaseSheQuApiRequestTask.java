package com.ralsarex.mobile72.ah.task.shequ;

import android.os.Bundle;

import com.ralsarex.mobile72.ah.Consts;
import com.ralsarex.mobile72.ah.task.clazzwork.BaseClazzWorkRequestTask;

/**
 * 社区接口请求: Consts.SHEQU_URL + "/api/" + getRequestPath(). Requests with auth carry the token
 * and a sig made with the community app secret.
 */
public abstract class BaseSheQuApiRequestTask<T> extends BaseClazzWorkRequestTask<T> {

    public BaseSheQuApiRequestTask(boolean needAuth, RequestMethod method, Bundle params) {
        super(Consts.SHEQU_URL + "/api", needAuth, method, params);
        needsig = true;
    }

}
