/*
 * Uploads one local file as a multipart POST to the disk.uploaddiskfile API under
 * Consts.SHEQU_URL, on a background thread, while a horizontal progress dialog shows the percent
 * sent. onPreExecute creates the dialog; doInBackground builds the body from the folder id, the
 * access token and the file, and reports progress through the entity's listener; onPostExecute
 * dismisses the dialog and shows a toast. The dialog's negative button cancels the task.
 */
package com.ralsarex.mobile72.ah.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.Consts;
import com.ralsarex.mobile72.ah.SchoolApp;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpMultipartPost extends AsyncTask<String, Integer, String> {

	private Context context;
	private String filePath;
	private ProgressDialog pd;
	private long totalSize;
	/**
	 * Defaults to "0", the same folder id the two-argument constructor passes.
	 */
	private String folder_id = "0";
	public HttpMultipartPost(Context context, String filePath,String folder_id) {
		this.context = context;
		this.filePath = filePath;
		this.folder_id = folder_id;
	}

	public HttpMultipartPost(Context context,String filePath){
		this(context,filePath,"0");
	}

	@Override
	protected void onPreExecute() {
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("文件正在上传");
		// Back presses and outside taps don't close the dialog; its negative button cancels the
		// task and dismisses it.
		pd.setCancelable(false);
		pd.setButton(ProgressDialog.BUTTON_NEGATIVE, "取消上传",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling with interruption means onPostExecute is not called; the empty
				// onCancelled runs instead, so no toast appears.
				HttpMultipartPost.this.cancel(true);
				pd.dismiss();
			}
		});
		pd.show();
	}

	@Override
	protected String doInBackground(String... params) {
		String serverResponse = null;
		// A new client per upload, separate from the shared client in HttpExecuter.
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();
		String baseURL = Consts.SHEQU_URL + "/api";
		HttpPost httpPost = new HttpPost(baseURL +"/"+ "disk.uploaddiskfile");
		// Any exception or error leaves serverResponse null, which onPostExecute treats as a
		// failed upload.
		try {
			try {
				CustomMultipartEntity multipartContent = new CustomMultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE, null,
						Charset.forName("UTF-8"),
						new CustomMultipartEntity.ProgressListener() {

							@Override
							public void transferred(long num) {
								L.i("*****num", num+"");
								// Percent of the body written so far; e.g. 512000 of 2048000 bytes
								// gives 0.25 * 100 = 25. totalSize is assigned from the entity
								// before the request is sent.
								publishProgress((int) ((num / (float) totalSize) * 100));
							}
						});
				
				L.d(this, "folder_id:" + folder_id);
				multipartContent.addPart("folder_id",new StringBody(folder_id));
				String token = SchoolApp.getInstance().getSQAccessToken();
				multipartContent.addPart("access_token", new StringBody(token));
				multipartContent.addPart("fileupload",
						new FileBody(new File(filePath)));
				// Read after the last addPart so the length covers every part, since the progress
				// percentages divide by it.
				totalSize = multipartContent.getContentLength();
				httpPost.setEntity(multipartContent);
				HttpResponse response = httpClient.execute(httpPost,
						httpContext);
				serverResponse = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Throwable e) {
		}
		return serverResponse;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {

		// Each publishProgress call passes a single value, so only index 0 is read.
		pd.setProgress(progress[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		pd.dismiss();
		// A null result (the upload failed), a reply that is not JSON or one with no "desc" shows
		// the default failure text.
		String msg = "上传失败";
		if (result != null) {
			try {
				JSONObject json = new JSONObject(result);
				msg = json.getString("desc");
			} catch (JSONException e) {
			}
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onCancelled() {
	}
}
