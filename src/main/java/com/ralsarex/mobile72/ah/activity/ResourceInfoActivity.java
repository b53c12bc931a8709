/*
 * Shows the details of one resource and downloads its file. onCreate reads the id and selection
 * extras and requests the details through the task manager. onUpdate passes a successful result to
 * onSucced, which stores it in info and fills the text views. The download button calls downFile,
 * which checks the target name and then runs fileHelper.down_file on its own thread. fileHelper is
 * built with mhandler, whose message codes show, update and close the progress dialog and offer to
 * open the download list. onDestroy stops the request and the download.
 */
package com.ralsarex.mobile72.ah.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.data.shequ.CommonRet;
import com.ralsarex.mobile72.ah.data.shequ.ResourceInfo;
import com.ralsarex.mobile72.ah.task.network.GetResourcesInfoTask;
import com.ralsarex.mobile72.ah.utils.FileHelper;
import com.ralsarex.mobile72.ah.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

public class ResourceInfoActivity extends SchoolActivity {

	private TextView fileTitle, resDesc, resGrade, resSubject, resVersion,
			resUploadtime, resView, resDownload, resSize;

	private View mProgressBar;

	/**
	 * Set only in onSucced, so it stays null until the details load; setupViews and downFile both
	 * check it.
	 */
	private CommonRet<ResourceInfo> info;

	private int resId;
	private int type_id;
	
	private FileHelper fileHelper;
	
	private ProgressDialog dialog;
	/**
	 * Kept so downFile can see whether an earlier download thread is still alive.
	 */
	private Thread downThread;

	/**
	 * Code for network errors; codes 0 to 4 appear in mhandler as plain numbers.
	 */
	private static final int MESSAGE_HTTPEXCEPTION = 100;
	
	private static final String EXTRAS_NOTIFY = "extras_notify";

	/**
	 * The intent carries only the notify marker and no id or selection, so onCreate falls back to
	 * their defaults.
	 */
	public static Intent getNotifyIntent(Context context) {
		Intent intent = new Intent(context, ResourceInfoActivity.class);
		intent.putExtra(EXTRAS_NOTIFY, "from_notify");
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resource_info_main);
		setRightButton(R.string.download, mOnRightClck);
		setTitle("详情");
		mProgressBar = findViewById(R.id.progress_container);
		// The id is read as a long and cut to an int; a missing id gives 0 and a missing selection
		// gives 5.
		resId = (int) getIntent().getLongExtra("id", 0);
		type_id = getIntent().getIntExtra("selection", 5);
		initTextView();
		fileHelper = new FileHelper(mhandler);
		mProgressBar.setVisibility(View.VISIBLE);
		doGetDetail();
	}

	void initTextView() {
		fileTitle = (TextView) findViewById(R.id.file_title);
		resDesc = (TextView) findViewById(R.id.res_desc);
		resGrade = (TextView) findViewById(R.id.res_grade);
		resSubject = (TextView) findViewById(R.id.res_subject);
		resVersion = (TextView) findViewById(R.id.res_version);
		resUploadtime = (TextView) findViewById(R.id.res_uploadtime);
		resView = (TextView) findViewById(R.id.res_view);
		resDownload = (TextView) findViewById(R.id.res_download);
		resSize = (TextView) findViewById(R.id.res_size);
	}

	private void setupViews() {
		if (info != null && info.getObj() != null) {
			mProgressBar.setVisibility(View.GONE);
			ResourceInfo resInfo = info.getObj();
			fileTitle.setText(resInfo.res_name);
			resDesc.setText(resInfo.res_info);
			resGrade.setText(resInfo.grade);
			resSubject.setText(resInfo.subject);
			// A version that is the literal text "null" is shown as a single space.
			String versionText = "null".equals(resInfo.version) ? " " : resInfo.version;
			resVersion.setText(versionText);
			resUploadtime.setText(resInfo.upload_time);
			resView.setText(resInfo.view_count + "");
			resDownload.setText(resInfo.down_count + "");
			resSize.setText(resInfo.res_size);
		}
	}

	private View.OnClickListener mOnRightClck = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			downFile();
		}
	};
	
	private void doGetDetail() {
		mProgressBar.setVisibility(View.VISIBLE);
		getTaskManager().getResourcesInfo(resId,type_id);
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		switch (what) {
		// Only code 57 is handled. On failure the spinner is hidden before onRequestFail runs; on
		// success setupViews hides it.
		case 57:
			if (!successed) {
				mProgressBar.setVisibility(View.GONE);
				onRequestFail(data);
				return;
			}
			onSucced(data);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the pending detail request and the download that belong to this screen, and
		// closes its dialog; messages still queued for it are dropped.
		getTaskManager().stopTask(GetResourcesInfoTask.class);
		fileHelper.mIsStop = true;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		mhandler.removeCallbacksAndMessages(null);
	}
	
	private void onSucced(BaseData data){
		// Unchecked cast: the data for this code is taken to be a CommonRet of ResourceInfo.
		this.info = (CommonRet<ResourceInfo>) data;
		setupViews();
	}
	
	/**
	 * Does nothing until details have loaded, and ignores taps while a download dialog is open or
	 * its thread still runs. The work runs on its own thread and reports back only through mhandler.
	 */
	private void downFile(){
		if(info != null && info.getObj() != null){
			if(dialog != null && dialog.isShowing() || downThread != null && downThread.isAlive()){
				
			}else{
				downThread = new Thread(){
					public void run() {
						// Runs off the UI thread. The extension comes from the decoded URL and is
						// joined to res_name to form the saved name.
						String fileURL = URLDecoder.decode(info.getObj().res_url);
						Log.i("***********download_fileurl**************", ""+fileURL);
						String extension = FileUtil.getFileExtension(fileURL);
						String downDir = mApp.getWorkspaceDownload()
								.getAbsolutePath();
						String fileName = info.getObj().res_name
								+ "." + extension;
						// res_name could contain path parts, so a name that would land outside
						// downDir is rejected with the same code 4 that mhandler shows as a failed
						// download.
						if (!isInsideDir(new File(downDir), fileName)) {
							mhandler.sendEmptyMessage(4);
							return;
						}
						fileHelper.down_file(fileURL, downDir, fileName);
					};
				};
				downThread.start();
			}
		}
	}

	/**
	 * Compares canonical paths. For dir /sd/down, the name a.pdf gives /sd/down/a.pdf, which is
	 * inside, and ../a.pdf gives /sd/a.pdf, which is not. An IOException counts as outside.
	 */
	private static boolean isInsideDir(File dir, String name) {
		try {
			String base = dir.getCanonicalPath();
			String target = new File(dir, name).getCanonicalPath();
			// The appended separator stops a sibling such as /sd/downloads/x from matching the
			// base /sd/down.
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Runs on the main thread and handles the download codes: 0 opens the progress dialog, 1 and 2
	 * update it, 3 reports completion, 4 and MESSAGE_HTTPEXCEPTION report failure.
	 */
	public Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0: {
				// Clears any stop flag left from an earlier cancel. The dialog cannot be
				// cancelled, so its button is the only way to stop the download.
				fileHelper.mIsStop = false;
				dialog = new ProgressDialog(ResourceInfoActivity.this);
				dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialog.setTitle("正在下载");
				dialog.setCancelable(false);
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消下载",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();
								// Setting the flag stops the download, and nulling the field lets
								// a later tap start a new one.
								fileHelper.mIsStop = true;
								ResourceInfoActivity.this.dialog = null;
							}
						});
				dialog.show();
				break;
			}

			// Does nothing itself and has no break, so it falls through into case 2 and also
			// updates the progress.
			case 1: {
				if (dialog != null) {
					@SuppressWarnings("unused")
					boolean shown = dialog.isShowing();
				}
			}

			case 2: {
				if (dialog != null && dialog.isShowing()) {
					// Percent done: 512 bytes of 2048 gives 51200 / 2048 = 25. The 100L makes the
					// multiplication use long arithmetic.
					dialog.setProgress((int) (fileHelper.downLoadFileSize * 100L
							/ fileHelper.fileSize));

				}

				break;
			}
			case 3: {

				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				// The success dialog can only be closed with its buttons; "open file" lists the
				// download folder, the same directory downFile saved into.
				new AlertDialog.Builder(ResourceInfoActivity.this)
						.setMessage("下载完成")
						.setCancelable(false)
						.setPositiveButton("打开文件",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										Intent intent = new Intent(ResourceInfoActivity.this, ResourceDownListActivity.class);
										intent.putExtra("START_PATH", mApp.getWorkspaceDownload()
												.getAbsolutePath());
										startActivity(intent);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss();
									}
								}).create().show();
				break;
			}
			case 4: {
				// Closes any open progress dialog before showing the failure toast.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				Toast.makeText(ResourceInfoActivity.this, R.string.download_failed, Toast.LENGTH_SHORT ).show();
				break;
			}

			case MESSAGE_HTTPEXCEPTION: {
				Toast.makeText(ResourceInfoActivity.this, "网络错误",
						Toast.LENGTH_SHORT).show();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				break;
			}

			}
			// Runs for every code, including any not handled above.
			super.handleMessage(msg);
		};
	};
}
