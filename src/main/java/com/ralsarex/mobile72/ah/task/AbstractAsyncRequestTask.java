package com.ralsarex.mobile72.ah.task;

import com.google.gson.Gson;
import com.ralsarex.mobile72.ah.SchoolApp;
import com.ralsarex.mobile72.ah.exceptions.NetworkNotAvaiableException;
import com.ralsarex.mobile72.ah.exceptions.ServerException;
import com.ralsarex.mobile72.ah.utils.HttpExecuter;

import java.util.concurrent.CancellationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 异步网络请求任务
 * 
 * The request is built by getHttpGet / getHttpPost (chosen by mMethod), the body of a 2xx reply
 * goes to handleResponse(String). Results reach onSucceed / onFailed in the UI thread when started
 * with execute(), in the calling thread with syncExecute().
 */
public abstract class AbstractAsyncRequestTask<T> extends AsyncTaskWithExecuteResult<Void, Void, T>
        implements IManageableTask {

    public enum RequestMethod {
        GET, POST
    }

    protected String mRequestUrl;

    protected boolean mNeedAuth;

    protected RequestMethod mMethod;

    protected Gson gson = new Gson();

    private RequestManager mRequestManager;

    private volatile boolean mStopped = false;

    public AbstractAsyncRequestTask(String url, boolean needAuth, RequestMethod method) {
        mRequestUrl = url;
        mNeedAuth = needAuth;
        mMethod = method;
    }

    protected abstract HttpGet getHttpGet() throws Exception;

    protected abstract HttpPost getHttpPost() throws Exception;

    @Override
    protected T innerRun(Void[] params) throws Exception {
        if (!SchoolApp.getInstance().isNetworkAvailable()) {
            throw new NetworkNotAvaiableException();
        }

        HttpResponse response;
        if (mMethod == RequestMethod.GET) {
            response = HttpExecuter.executeGet(getHttpGet());
        } else {
            response = HttpExecuter.executePost(getHttpPost());
        }

        int code = response.getStatusLine().getStatusCode();
        HttpEntity entity = response.getEntity();
        String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
        if (code < 200 || code >= 300) {
            handleServerException(code, body);
        }
        return handleResponse(body);
    }

    /**
     * Parses the reply body as a JSON object by default.
     */
    protected T handleResponse(String response) throws Exception {
        return handleResponse(new JSONObject(response));
    }

    protected T handleResponse(JSONObject response) throws Exception {
        return null;
    }

    /**
     * Called for a reply whose HTTP status is not 2xx.
     */
    protected void handleServerException(int code, String responseString) throws Exception {
        throw new ServerException(code, responseString);
    }

    @Override
    protected void onSucceed(T result) {
    }

    @Override
    protected void onFailed(Exception exception) {
    }

    @Override
    public T syncExecute() {
        try {
            return super.syncExecute();
        } finally {
            leaveRequestManager();
        }
    }

    @Override
    protected void onPostExecute(T result) {
        leaveRequestManager();
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        leaveRequestManager();
    }

    @Override
    public void setRequestManager(RequestManager requestManager) {
        mRequestManager = requestManager;
    }

    /**
     * Cancels the request. With callback, onFailed is called (in this thread) with a
     * CancellationException.
     * 
     * @return false when the task had already finished or been stopped
     */
    @Override
    public boolean stop(boolean callback) {
        leaveRequestManager();
        if (mStopped || getStatus() == Status.FINISHED) {
            return false;
        }
        mStopped = true;
        cancel(true);
        if (callback) {
            onFailed(new CancellationException("request stopped"));
        }
        return true;
    }

    private void leaveRequestManager() {
        RequestManager manager = mRequestManager;
        if (manager != null) {
            manager.removeTask(this);
        }
    }
}
