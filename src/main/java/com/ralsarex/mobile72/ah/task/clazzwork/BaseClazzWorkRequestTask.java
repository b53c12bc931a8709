/*
 * Builds the HTTP request for each clazzwork API call and hands the reply text to a subclass
 * parser. A subclass supplies a path through getRequestPath and a parser through onHandleResponse.
 * getHttpPost or getHttpGet appends the path to the base URL, adds the token and an optional "sig"
 * to the Bundle, and encodes the parameters as a multipart, URL-encoded or JSON body, or as a
 * query string. handleResponse logs the raw text and passes it to onHandleResponse. Both the
 * Bundle and mRequestUrl are changed in place, so a task builds its request once.
 */
package com.ralsarex.mobile72.ah.task.clazzwork;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralsarex.mobile72.ah.Consts;
import com.ralsarex.mobile72.ah.SchoolApp;
import com.ralsarex.mobile72.ah.task.AbstractAsyncRequestTask;
import com.ralsarex.mobile72.ah.utils.FileUtil;
import com.ralsarex.mobile72.ah.utils.L;
import com.ralsarex.mobile72.ah.utils.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

public abstract class BaseClazzWorkRequestTask<T> extends
		AbstractAsyncRequestTask<T> {

	private static final String BOUNDARY = "7cd4a6d158c";
	private static final String MP_BOUNDARY = "--" + BOUNDARY;
	private static final String END_MP_BOUNDARY = "--" + BOUNDARY + "--";
	private static final String MULTIPART_FORM_DATA = "multipart/form-data";
	private static final int MAX_UPLOAD_IMAGE_SIZE = 400;

	private static final String ERROR_EXPIRED_TOKEN = "expired_token";
	private static final String ERROR_ACCESS_DENIED = "access_denied";

	private static final String UPLOAD_FILE_KEY = "file";
	/**
	 * Bundle key whose value is a local file path to upload in getHttpPost; it defaults to "file"
	 * and can be changed through setUploadFileKey before the request is built.
	 */
	protected String mUploadFileKey = UPLOAD_FILE_KEY;

	private Bundle mParams;
	/**
	 * JSON body text, sent by getHttpPost as application/json when the task has no Bundle and
	 * needs no auth.
	 */
	private String data;
	/**
	 * When true, an authenticated request gets a "sig" field computed from the other parameters
	 * and the app secret; subclasses set it in their constructors.
	 */
	protected boolean needsig = false;

	public BaseClazzWorkRequestTask(boolean needAuth, RequestMethod method,
			Bundle params) {
		this(Consts.CLAZZWORK_URL, needAuth, method, params);
	}

	/**
	 * Chains to the String-URL constructor, which passes needAuth true, so tasks built this way
	 * carry a token.
	 */
	public BaseClazzWorkRequestTask(Bundle params, RequestMethod requestMethod) {
		this(Consts.CLAZZWORK_URL, requestMethod, params);
		L.d("", "BaseiClassApiRequestTask===========");
	}

	/**
	 * Leaves mParams null and needAuth false, which steers getHttpPost into the JSON body branch.
	 */
	public BaseClazzWorkRequestTask(RequestMethod requestMethod, String data) {
		super(Consts.CLAZZWORK_URL, false, requestMethod);
		this.data = data;
	}

	public BaseClazzWorkRequestTask(String requestUrl, RequestMethod method,
			Bundle params) {
		this(requestUrl, true, method, params);
	}

	public BaseClazzWorkRequestTask(String baseUrl, boolean needAuth,
			RequestMethod requestMethod, Bundle params) {
		super(baseUrl, needAuth, requestMethod);
		this.mParams = params;
	}

	protected abstract String getRequestPath();

	protected abstract T onHandleResponse(String response) throws Exception;

	/**
	 * Appends the path with exactly one separator: a base ending in "/" plus "group/join" gives
	 * base + "group/join", otherwise base + "/group/join". An empty or null path leaves the URL as
	 * it is. Because mRequestUrl itself is changed, a second call would append the path again.
	 */
	private void handleRequestUrl() {
		String requestPath = getRequestPath();
		if (!TextUtils.isEmpty(requestPath)) {
			if (mRequestUrl.endsWith("/")) {
				mRequestUrl += requestPath;
			} else {
				mRequestUrl += "/" + requestPath;
			}
		}

	}

	public void setUploadFileKey(String key) {
		this.mUploadFileKey = key;
	}

	@Override
	protected HttpPost getHttpPost() throws Exception {
		handleRequestUrl();
		HttpPost httpPost = new HttpPost(mRequestUrl);
		L.w(this, "============================================");
		String filePath = "";
		// The upload path is read and then removed so it is not also sent as a text field;
		// filePath is null if the key is absent, which TextUtils.isEmpty treats like "".
		if (mParams != null) {
			filePath = mParams.getString(mUploadFileKey);
			mParams.remove(mUploadFileKey);
		}
		if (mNeedAuth) {
			// The token is added before signing, so it is covered by "sig".
			mParams.putString("token", SchoolApp.getInstance()
					.getClazzWorkToken());
			if (needsig) {
				// 根据其他参数生成sid
				StringBuilder sb = new StringBuilder();
				// TreeSet sorts the keys into a stable order: for {b=2, a=1, token=t} the signed
				// text is "a=1b=2token=t" followed by the app secret, with no separators, and its
				// MD5 becomes "sig".
				TreeSet<String> keySet = new TreeSet<String>(mParams.keySet());
				for (String key : keySet) {
					if (!mUploadFileKey.equals(key)) {
						sb.append(key + "="
								+ mParams.getString(key));
					}
				}
				sb.append(SchoolApp.getInstance().getSQAppSecret());

				// 设置sid
				mParams.putString("sig", Utilities.md5(sb.toString()));
			}

			// With a file path, every remaining field, token and sig included, becomes a UTF-8
			// text part, and the file follows as a part named by mUploadFileKey.
			if (!TextUtils.isEmpty(filePath)) {
				MultipartEntity entity = new MultipartEntity();
				for (String key : mParams.keySet()) {
					entity.addPart(key, new StringBody(mParams.getString(key), Charset.forName("UTF-8")));
				}
				entity.addPart(mUploadFileKey, new FileBody(new File(filePath)));
				httpPost.setEntity(entity);
				return httpPost;
			} else {
				httpPost.setHeader("Content-Type",
						"application/x-www-form-urlencoded");
				List<NameValuePair> formParams = new ArrayList<NameValuePair>();
				for (String key : mParams.keySet()) {
					// An "attachments" value such as "3,5," loses its last character and is split,
					// giving two pairs, attachments=3 and attachments=5; an empty value adds
					// nothing.
					if(key.equalsIgnoreCase("attachments")){
						// the value is a comma-separated list with a trailing comma
						String attachmentIds = mParams.getString("attachments");
						if("".equalsIgnoreCase(attachmentIds)){
							continue;
						}
						attachmentIds = attachmentIds.substring(0, attachmentIds.length() - 1);
						String[] ids = attachmentIds.split(",");
						for (int i = 0; i < ids.length; i++) {
							L.d("", "BaseSheQuApiRequestTask=========:=="+ ids[i]);
							NameValuePair pair = new BasicNameValuePair("attachments",ids[i]);
							formParams.add(pair);
						}
						
						continue;
					}
					NameValuePair pair = new BasicNameValuePair(key,
							mParams.getString(key));
					formParams.add(pair);
				}
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						formParams, "UTF-8");
				httpPost.setEntity(entity);
			}

		} else {

			// Without auth, a Bundle is sent as a plain URL-encoded form with no token or
			// signature.
			if (mParams != null) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				httpPost.setHeader("Content-Type",
						"application/x-www-form-urlencoded");
				for (String key : mParams.keySet()) {
					NameValuePair pair = new BasicNameValuePair(key,
							mParams.getString(key));
					params.add(pair);
				}
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
						"UTF-8");
				httpPost.setEntity(entity);
				return httpPost;
			} else {
				// Reached when no Bundle was given, as with the String data constructor, which
				// stores the body in data.
				httpPost.addHeader("Content-Type", "application/json");
				StringEntity se = new StringEntity(data, "UTF-8");
				httpPost.setEntity(se);
				return httpPost;
			}
		}

		return httpPost;
	}

	@Override
	protected HttpGet getHttpGet() throws Exception {

		// 拼接rest请求地址
		handleRequestUrl();
		StringBuilder sb = null;
		StringBuilder urlBuilder = new StringBuilder();

		if (mNeedAuth) {
			// GET requests take the token from getSQAccessToken, not the clazzwork token that
			// getHttpPost uses.
			mParams.putString("token", SchoolApp.getInstance()
					.getSQAccessToken());
			if (needsig) {
				// 根据其他参数生成sid
				sb = new StringBuilder();
				// Same sorted key=value concatenation plus app secret as in getHttpPost, except
				// that no key is skipped here.
				TreeSet<String> keySet = new TreeSet<String>(mParams.keySet());
				for (String key : keySet) {
					sb.append(key + "="
							+ mParams.getString(key));
				}
				sb.append(SchoolApp.getInstance().getSQAppSecret());

				// 设置sid
				mParams.putString("sig", Utilities.md5(sb.toString()));
			}
			sb = new StringBuilder();
			boolean first = true;
			// Values are escaped with Uri.encode while keys are written unchanged; for {a="x y",
			// b="1"} the query is "a=x%20y&b=1" in Bundle key order, placed after "?".
			for (String key : mParams.keySet()) {
				if (first) {
					first = false;
				} else {
					sb.append("&");
				}
				sb.append(key + "=" + Uri.encode(mParams.getString(key)));
			}

			urlBuilder.append(mRequestUrl);
			urlBuilder.append("?").append(sb.toString());
			mRequestUrl = urlBuilder.toString();
		} else if (mParams != null) {
			sb = new StringBuilder();
			boolean first = true;
			for (String key : mParams.keySet()) {
				if (first) {
					first = false;
				} else {
					sb.append("&");
				}
				sb.append(key + "=" + Uri.encode(mParams.getString(key)));
			}

			urlBuilder.append(mRequestUrl);
			urlBuilder.append("?").append(sb.toString());
			mRequestUrl = urlBuilder.toString();
		}

		HttpGet httpGet = new HttpGet(mRequestUrl);
		// The full URL, query included, is also sent as the Referer header.
		httpGet.setHeader("Referer", mRequestUrl);
		return httpGet;
	}

	@Override
	protected T handleResponse(String response) throws Exception {
		L.d(this, "handleResponse**********:" + response);
		return onHandleResponse(response);
	}

	@Override
	protected void handleServerException(int code, String responseString)
			throws Exception {
		super.handleServerException(code, responseString);
	}

	/**
	 * Writes one multipart part into bos by hand: the boundary line, a Content-Disposition header
	 * that names both the field and the file "file" (the constant, not mUploadFileKey), the whole
	 * file read by FileUtil.LoadFilebyte, then the closing boundary. Any Content-Type header sent
	 * with these bytes must name the same BOUNDARY.
	 */
	protected void handleFile(ByteArrayOutputStream bos, String filePath)
			throws IOException {
		StringBuilder sb = new StringBuilder();

		sb.append(MP_BOUNDARY).append("\r\n");
		sb.append("Content-Disposition: form-data; name=\"").append(
				UPLOAD_FILE_KEY);
		sb.append("\"; filename=\"").append(UPLOAD_FILE_KEY).append("\"\r\n");
		sb.append("\r\n\r\n");
		bos.write(sb.toString().getBytes());

		bos.write(FileUtil.LoadFilebyte(filePath));
		bos.write("\r\n\r\n".getBytes());
		bos.write(END_MP_BOUNDARY.getBytes());
	}

}
