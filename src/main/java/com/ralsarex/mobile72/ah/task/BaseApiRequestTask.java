/*
 * Builds the HTTP POST for an API command and checks the JSON reply before a subclass parses it.
 * getHttpPost always sends the command type, an origin, an encrypted "extend" value and the device
 * ID. The caller's Bundle fields go along with them, URL-encoded normally or as multipart form
 * data when the bundle holds an image path under FILE_KEY. handleResponse reads the "result" code:
 * it throws TokenExpiresException for token expiry and SchoolException with the "desc" text for
 * any other non-success code. Only on success does it call the subclass's onHandleResponse.
 * Subclasses must supply getCommandType and onHandleResponse; every constructor fixes the method
 * to POST.
 */
package com.ralsarex.mobile72.ah.task;

import android.os.Bundle;
import android.text.TextUtils;

import com.ralsarex.mobile72.ah.Consts;
import com.ralsarex.mobile72.ah.SchoolApp;
import com.ralsarex.mobile72.ah.exceptions.SchoolException;
import com.ralsarex.mobile72.ah.exceptions.TokenExpiresException;
import com.ralsarex.mobile72.ah.utils.ImageUtils;
import com.ralsarex.mobile72.ah.utils.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class BaseApiRequestTask<T> extends AbstractAsyncRequestTask<T> {

    /**
     * Each multipart part starts with MP_BOUNDARY, and the body ends with END_MP_BOUNDARY; both
     * derive from BOUNDARY, which is also sent in the Content-Type header.
     */
    private static final String BOUNDARY = "7cd4a6d158c";
    private static final String MP_BOUNDARY = "--" + BOUNDARY;
    private static final String END_MP_BOUNDARY = "--" + BOUNDARY + "--";
    private static final String MULTIPART_FORM_DATA = "multipart/form-data";

    /**
     * The presence of this Bundle key switches the body to multipart; its value is read as a file
     * path.
     */
    private static final String FILE_KEY = "fileupload";

    /**
     * Result code that handleResponse reports as an expired token.
     */
    private static final int TOKEN_EXPIRES = -10000;

    /**
     * operation success
     */
    private static final int RESULT_OK = 1;

    /**
     * upload image max size
     */
    private static final int MAX_UPLOAD_IMAGE_SIZE = 400;

    /**
     * Never null after construction, because a null argument is replaced with an empty Bundle.
     */
    private Bundle mParams;

    /**
     * Uses the default terminal URL with authentication required.
     */
    public BaseApiRequestTask(Bundle params) {
        this(Consts.TERMINAL_URL, params);
    }

    public BaseApiRequestTask(boolean needAuth, Bundle params) {
        this(Consts.TERMINAL_URL, needAuth, params);
    }

    public BaseApiRequestTask(String url, Bundle params) {
        this(url, true, params);
    }

    public BaseApiRequestTask(String url, boolean needAuth, Bundle params) {
        super(url, needAuth, AbstractAsyncRequestTask.RequestMethod.POST);
        // Replacing null with an empty Bundle lets getHttpPost iterate the keys without null
        // checks.
        mParams = params != null ? params : new Bundle();
    }

    @Override
    protected HttpGet getHttpGet() throws Exception {
        return null;
    }

    @Override
    protected HttpPost getHttpPost() throws Exception {

        // params
        HttpPost httpPost = new HttpPost(mRequestUrl);
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        // command type
        String commandType = getCommandType();
        // A null or whitespace-only command type fails here, before any request is built or sent.
        if (commandType == null || commandType.trim().length() == 0) {
            throw new IllegalStateException("command type can't be null");
        }
        params.add(new BasicNameValuePair("commandtype", commandType));

        // origin
        String origin = SchoolApp.getInstance().getRequestParamOrigin();
        params.add(new BasicNameValuePair("origin", origin));

        // extend
        // accessToken,当前时间，随机数
        StringBuilder buffer = new StringBuilder();
        // With authentication off, extend starts with a bare comma, e.g. ",<now>,<random>" instead
        // of "<token>,<now>,<random>".
        if (mNeedAuth) {
            String authToken = SchoolApp.getInstance().getXxtAccessToken();
            if (TextUtils.isEmpty(authToken)) {
                throw new IllegalStateException("need an accessToken, but now is null");
            }
            buffer.append(authToken);
        }
        buffer.append(",");
        buffer.append(Utilities.formatNow(null));
        buffer.append(",");
        buffer.append(Utilities.randomInt());
        // The token, time and random number are joined and encrypted together into one "extend"
        // field.
        String extend = SchoolApp.getInstance().encrypt(buffer.toString());
        params.add(new BasicNameValuePair("extend", extend));

        //devicid 设备号
        String devicid = SchoolApp.IMEI;
        params.add(new BasicNameValuePair("deviceid", devicid));

        if (mParams != null) {
            if (mParams.containsKey(FILE_KEY)) {
                // MULTIPART_FORM_DATA
                httpPost.setHeader("Content-Type", MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                Set<String> keySet = mParams.keySet();
                // Every caller key except FILE_KEY becomes a text part, with its value read
                // through getString.
                for (String key : keySet) {
                    if (!FILE_KEY.equals(key)) {
                        buffer = new StringBuilder();
                        buffer.append(MP_BOUNDARY).append("\r\n");
                        buffer.append("content-disposition: form-data; name=\"").append(key).append("\"");
                        buffer.append("\r\n\r\n");
                        buffer.append(mParams.getString(key)).append("\r\n");

                        baos.write(buffer.toString().getBytes());
                    }
                }

                // The fixed fields (commandtype, origin, extend, deviceid) follow the caller's
                // fields as text parts.
                for (NameValuePair param : params) {
                    buffer = new StringBuilder();
                    buffer.append(MP_BOUNDARY).append("\r\n");
                    buffer.append("content-disposition: form-data; name=\"").append(param.getName()).append("\"");
                    buffer.append("\r\n\r\n");
                    buffer.append(param.getValue()).append("\r\n");

                    baos.write(buffer.toString().getBytes());
                }

                // The file part is written last, named by the path's final segment and declared as
                // image/jpeg.
                String filePath = mParams.getString(FILE_KEY);

                buffer = new StringBuilder();
                buffer.append(MP_BOUNDARY).append("\r\n");
                buffer.append("Content-Disposition: form-data; name=\"").append(FILE_KEY).append("\"")
                        .append("; filename=").append("\"").append(new File(filePath).getName()).append("\"")
                        .append("\r\n");
                buffer.append("Content-Type: ").append("image/jpeg").append("\r\n\r\n");

                baos.write(buffer.toString().getBytes());

                // The image is passed through processUploadImage with MAX_UPLOAD_IMAGE_SIZE as its
                // size limit, and the returned bytes are written unchanged.
                byte[] bufferOut = ImageUtils.processUploadImage(filePath, MAX_UPLOAD_IMAGE_SIZE);
                baos.write(bufferOut);

                // The leading CRLF ends the image data before the closing boundary.
                String endMp = "\r\n" + END_MP_BOUNDARY;
                baos.write(endMp.getBytes());

                // The whole body, including the image, is held in memory as one byte array.
                ByteArrayEntity bae = new ByteArrayEntity(baos.toByteArray());
                httpPost.setEntity(bae);
            } else {
                // Without a file, the caller's fields are appended after the fixed fields and the
                // whole list is form-encoded in UTF-8.
                httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");

                Set<String> keySet = mParams.keySet();
                for (String key : keySet) {
                    params.add(new BasicNameValuePair(key, mParams.getString(key)));
                }

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                httpPost.setEntity(entity);
            }

        }

        return httpPost;
    }

    @Override
    protected T handleResponse(JSONObject response) throws Exception {
        // A reply without an integer "result" makes getInt throw, and that exception passes to the
        // caller.
        int result = response.getInt("result");
        // Token expiry is checked before the general failure test so callers get a distinct
        // exception type for it.
        if (result == TOKEN_EXPIRES) {
            throw new TokenExpiresException();
        }
        if (result != RESULT_OK) {
            throw new SchoolException(response.getString("desc"));
        }

        // Reached only when result equals RESULT_OK (1).
        return onHandleResponse(response);
    }

    protected abstract T onHandleResponse(JSONObject response) throws Exception;

    protected abstract String getCommandType();
}
