// Stand-in for android.net.http.AndroidHttpClient, which is gone from API 35 (not the platform
// class): only the members utils/HttpExecuter calls (newInstance, getParams, execute, close),
// handing on to Apache HttpClient 4.5 (DefaultHttpClient over a pooling connection manager).
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient {

    /** Timeouts of the platform class: 60 s to connect and 60 s between reads. */
    private static final int SOCKET_OPERATION_TIMEOUT = 60 * 1000;

    private final DefaultHttpClient delegate;

    private AndroidHttpClient(PoolingClientConnectionManager ccm, HttpParams params) {
        delegate = new DefaultHttpClient(ccm, params);
    }

    /**
     * A client safe for use from several threads at once, with the platform class's defaults:
     * the given User-Agent, 60 s timeouts, no stale-connection check and redirects not followed
     * (the http.protocol.handle-redirects parameter turns them on).
     */
    public static AndroidHttpClient newInstance(String userAgent) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, SOCKET_OPERATION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SOCKET_OPERATION_TIMEOUT);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpClientParams.setRedirecting(params, false);
        HttpProtocolParams.setUserAgent(params, userAgent);

        PoolingClientConnectionManager ccm = new PoolingClientConnectionManager(
                SchemeRegistryFactory.createDefault());
        ccm.setMaxTotal(20);
        ccm.setDefaultMaxPerRoute(10);
        return new AndroidHttpClient(ccm, params);
    }

    public HttpParams getParams() {
        return delegate.getParams();
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException,
            ClientProtocolException {
        return delegate.execute(request);
    }

    /**
     * Releases the pooled connections; the client cannot be used afterwards.
     */
    public void close() {
        delegate.getConnectionManager().shutdown();
    }
}
