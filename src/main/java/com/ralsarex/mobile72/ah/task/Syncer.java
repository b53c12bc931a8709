/*
 * Background task with Void parameters, ProgressData progress and a Boolean result. Both of its
 * run methods return null, and its success and failure callbacks take no action.
 */
package com.ralsarex.mobile72.ah.task;

import com.ralsarex.mobile72.ah.data.ProgressData;

public class Syncer extends AsyncTaskWithExecuteResult<Void, ProgressData, Boolean> {

    @Override
    protected Boolean syncExecute() {
        return null;
    }

    @Override
    protected Boolean innerRun(Void[] params) throws Exception {
        return null;
    }

    @Override
    protected void onFailed(Exception ex) {
    }

    @Override
    protected void onSucceed(Boolean result) {

    }
}
