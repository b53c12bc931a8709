/*
 * Shows a list of downloadable apps built from four parallel string-array resources, and downloads
 * the chosen file while a progress dialog is shown. getApps joins the arrays by index into AppInfo
 * objects for AppListAdapter. Each row's button starts a background thread that calls
 * fileHelper.down_file. The FileHelper is built with mhandler, whose message codes drive the
 * dialog, the progress bar, the toasts and a completion prompt. The dialog field is shared between
 * the click guard and the handler, so a click starts a download only when no progress dialog is
 * showing.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.Consts;
import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.DecorTitleActivity;
import com.ralsarex.mobile72.ah.data.AppInfo;
import com.ralsarex.mobile72.ah.utils.FileHelper;
import com.ralsarex.mobile72.ah.utils.FileUtil;
import com.ralsarex.mobile72.ah.utils.ImageUtils;
import com.ralsarex.mobile72.ah.utils.L;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class AppListActivity extends DecorTitleActivity {
	private FileHelper fileHelper;
	/**
	 * Handler code for a network error; 100 keeps it apart from the codes 0 to 4 handled below.
	 */
	private final static int MESSAGE_HTTPEXCEPTION = 100;
	private ListView mList;
	private AppListAdapter mAdapter;
	/**
	 * Null or the current progress dialog; the handler clears it on cancel, completion, failure or
	 * network error, and the click guard reads it.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_list);

		mList = (ListView) findViewById(android.R.id.list);
		mAdapter = new AppListAdapter(this,getApps());
		mList.setAdapter(mAdapter);

		setTitle(R.string.app_list);
		
		// The helper is given mhandler, whose cases read its mIsStop, downLoadFileSize and
		// fileSize fields. Row listeners read this field only when clicked, so assigning it after
		// setAdapter is still in time.
		fileHelper = new FileHelper(mhandler);
		
	}
	
	/**
	 * Builds one AppInfo per entry of appinfo_name, taking the same index from the other three
	 * arrays. Each of those arrays needs at least as many entries as the names array, or the loop
	 * throws ArrayIndexOutOfBoundsException; an empty names array gives an empty list.
	 */
	private List<AppInfo> getApps(){
		String[] app_names = getResources().getStringArray(R.array.appinfo_name);
		String[] app_des = getResources().getStringArray(R.array.appinfo_des);
		String[] app_url = getResources().getStringArray(R.array.appinfo_url);
		String[] app_img = getResources().getStringArray(R.array.appinfo_img);
		List<AppInfo> list = new ArrayList<AppInfo>();
		for (int i = 0; i < app_names.length; i++) {
			AppInfo appInfo = new AppInfo();
			appInfo.setName(app_names[i]);
			appInfo.setDescription(app_des[i]);
			appInfo.setFileurl(app_url[i]);
			appInfo.setImg(app_img[i]);
			list.add(appInfo);
		}
		return list;
	}

	/**
	 * Keeps the list it is given, or a new empty list when given null; clear and add change that
	 * list in place and then refresh the view.
	 */
	private class AppListAdapter extends BaseAdapter {
		private List<AppInfo> mData = new ArrayList<AppInfo>();
		private LayoutInflater mLayoutInflater;
		public AppListAdapter(Context c, List<AppInfo> data) {
			mLayoutInflater = LayoutInflater.from(c);
			if (data == null) {
				mData = new ArrayList<AppInfo>();
			} else {
				mData = data;
			}
		}

		public void clear() {
			mData.clear();
			notifyDataSetChanged();
		}

		/**
		 * With append false the contents are replaced: 3 rows followed by add of 2 leaves 2, while
		 * append true leaves 5.
		 */
		public void add(List<AppInfo> data, boolean append) {
			if (!append) {
				mData.clear();
			}
			mData.addAll(data);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public AppInfo getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are, so every field is set again below to overwrite
			// the previous row's data.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.app_list_item,
						parent, false);
			}
			final AppInfo app = getItem(position);
			
			ImageView previewimg = (ImageView) convertView.findViewById(R.id.app_image);
			// The image path is the item's img value joined to Consts.SHEQU_URL with a slash.
			ImageUtils.displayCacheInMemImage(Consts.SHEQU_URL + "/" + app.getImg(), previewimg);

			TextView name = (TextView) convertView.findViewById(R.id.app_name);
			name.setText(app.getName());

			TextView des = (TextView) convertView.findViewById(R.id.app_des);
			des.setText(app.getDescription());

			Button downloadBtn = (Button) convertView.findViewById(R.id.btn_down);
			downloadBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Ignores the click while a download dialog is up, so a second download cannot
					// start on top of a running one.
					if (dialog == null || !dialog.isShowing()) {
						new Thread() {
							public void run() {
								// The stored URL is decoded before it is joined to the base, and
								// the saved name is the app name plus the extension FileUtil takes
								// from that URL.
								String fileURL = Consts.SHEQU_URL + "/" + URLDecoder.decode(app.getFileurl());
								L.i("***********download_fileurl**************", "" + fileURL);
								fileHelper.down_file(fileURL,mApp.getWorkspaceDownload().getAbsolutePath(),app.getName() + "."+ FileUtil.getFileExtension(fileURL));
							};
						}.start();
					}
				}
			});
			return convertView;
		}
	}
	public Handler mhandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 开始下载
				// Clears the stop flag so a new download can run after an earlier cancel; the
				// cancel button below sets it back to true.
				fileHelper.mIsStop = false;
				dialog = new ProgressDialog(AppListActivity.this);
				dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialog.setTitle("正在下载");
				dialog.setCancelable(false);
				dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "取消下载",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								fileHelper.mIsStop=true;
								// The parameter shadows the field, so the outer dialog is cleared
								// explicitly to let the next click pass the guard.
								AppListActivity.this.dialog = null;
							}
						});
				dialog.show();
				break;
			// This case has no break, so it falls into case 2 and also sets the progress.
			case 1: // 初始化进度数据
				if (dialog != null && dialog.isShowing()) {
				}
			case 2: // 更新进度条
				if (dialog != null && dialog.isShowing()) {
					// The percentage is computed in integers with the multiply first, for example
					// 512 of 2048 bytes gives 51200 / 2048 = 25.
					dialog.setProgress(fileHelper.downLoadFileSize * 100
							/ fileHelper.fileSize);
				}
				break;
			case 3:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				Toast.makeText(
						AppListActivity.this.getApplicationContext(), "下载完成",
						Toast.LENGTH_LONG).show();
				// After completion, offers to open ResourceDownListActivity at the download folder
				// through the START_PATH extra.
				new AlertDialog.Builder(AppListActivity.this)
				.setMessage("下载完成")
				.setCancelable(false)
				.setPositiveButton("打开文件",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								Intent intent = new Intent(AppListActivity.this,ResourceDownListActivity.class);
								intent.putExtra("START_PATH",mApp.getWorkspaceDownload().getAbsolutePath());
								startActivity(intent);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.dismiss();
							}
						}).create().show();
				break;
			case 4:// 下载失败
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				break;
			case MESSAGE_HTTPEXCEPTION:
				Toast.makeText(AppListActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
