package com.ralsarex.mobile72.ah.task;

import android.os.AsyncTask;

/**
 * AsyncTask that can also run in the calling thread (syncExecute) and reports its outcome through
 * onSucceed / onFailed instead of onPostExecute.
 */
public abstract class AsyncTaskWithExecuteResult<Params, Progress, Result> extends
        AsyncTask<Params, Progress, Result> {

    private Exception mException;

    private boolean mSucceed = false;

    /**
     * Runs the work in the calling thread. onSucceed or onFailed is called in that thread too.
     * 
     * @return the result, or null when the work failed
     */
    protected Result syncExecute() {
        Result result = null;
        try {
            result = innerRun(null);
            mException = null;
            mSucceed = true;
        } catch (Exception e) {
            mException = e;
            mSucceed = false;
        }
        if (mSucceed) {
            onSucceed(result);
            return result;
        }
        onFailed(mException);
        return null;
    }

    /**
     * The work itself, used by both execute() (in the background thread) and syncExecute().
     */
    protected abstract Result innerRun(Params[] params) throws Exception;

    protected abstract void onFailed(Exception ex);

    protected abstract void onSucceed(Result result);

    @Override
    protected Result doInBackground(Params... params) {
        try {
            Result result = innerRun(params);
            mException = null;
            mSucceed = true;
            return result;
        } catch (Exception e) {
            mException = e;
            mSucceed = false;
            return null;
        }
    }

    /**
     * Runs in the UI thread after doInBackground; not called when the task was cancelled.
     */
    @Override
    protected void onPostExecute(Result result) {
        if (mSucceed) {
            onSucceed(result);
        } else {
            onFailed(mException);
        }
    }

    public boolean isSucceed() {
        return mSucceed;
    }

    protected Exception getException() {
        return mException;
    }
}
