/*
 * Runs GET and POST requests through one shared static AndroidHttpClient that follows redirects.
 * Before each request it compares the active network type with the last one seen and, on a change,
 * closes and recreates the client; on any non-Wi-Fi network it also clears the app's Cwap flag.
 * resetClient rebuilds the client with the same user agent and redirect setting as the static
 * initializer.
 */
package com.ralsarex.mobile72.ah.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;

import com.ralsarex.mobile72.ah.SchoolApp;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

public class HttpExecuter {

	/**
	 * Starts at -1 so the first request made with an active network recreates the client.
	 */
	private static int sLastNetworkType = -1;
	private static AndroidHttpClient mClient = AndroidHttpClient
			.newInstance("xt-android");
	static {
		mClient.getParams().setBooleanParameter("http.protocol.handle-redirects", true);
	}

	public static HttpResponse executeGet(HttpGet pRequest)
			throws ClientProtocolException, IOException {
		
		NetworkInfo networkInfo = SchoolApp.getInstance().getActiveNetworkInfo();
		// With no active network (null) the client and last type stay as they are, and the request
		// is still attempted.
		if (networkInfo != null && networkInfo.getType() != sLastNetworkType) {
			sLastNetworkType = networkInfo.getType();
			resetClient();
		}
		if(networkInfo!= null && networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
			SchoolApp.getInstance().setIsCwap(false);
		}
		return mClient.execute(pRequest);
	}
	
	public static HttpResponse executePost(HttpPost pRequest)
			throws ClientProtocolException, IOException {
		NetworkInfo networkInfo = SchoolApp.getInstance().getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.getType() != sLastNetworkType) {
			sLastNetworkType = networkInfo.getType();
			resetClient();
		}
		if(networkInfo!= null && networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
			SchoolApp.getInstance().setIsCwap(false);
		}
		return mClient.execute(pRequest);
	}

	public static void resetClient() {
		if (null != mClient) {
			// The old client is closed before replacement so its connections are released.
			mClient.close();
		}
		mClient = AndroidHttpClient.newInstance("xt-android");
		mClient.getParams().setBooleanParameter("http.protocol.handle-redirects", true);
	}
}
