/*
 * Lists the plain files in the directory passed as the START_PATH extra and opens one when its row
 * is tapped. onCreate builds the list once through initData and hands it to FileAdapter, which
 * keeps it. Each row shows the file's name, its modified time, its size and an icon picked by
 * extension. FileHolder caches the views of a recycled row. APK rows take their icon from the
 * archive itself through getApkIcon.
 */
package com.ralsarex.mobile72.ah.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.DecorTitleActivity;
import com.ralsarex.mobile72.ah.utils.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ResourceDownListActivity extends DecorTitleActivity {

	
	private ListView mList;
	private FileAdapter adapter;
	String path = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resource_down_list);
		mList = (ListView) findViewById(R.id.down_list);
		// START_PATH is the directory to list; ResourceInfoActivity passes its download workspace
		// here.
		path = getIntent().getExtras().getString("START_PATH");
		adapter  = new FileAdapter();
		mList.setAdapter(adapter);
		// The list is read only here, so files added to the folder later appear only when the
		// activity is created again.
		adapter.addData(initData(path));
		 this.setTitle(R.string.down_list);
	}
	
	/**
	 * Keeps only plain files and skips directories, newest first.
	 */
	private List<File> initData(String path) {
		File root_path = new File(path);
		File pathes[] = root_path.listFiles();
		List<File> files = new ArrayList<File>();
		for (File file : pathes) {
			if(!file.isDirectory()){
				files.add(file);
			}
		}
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// The arguments are swapped, b before a, so larger timestamps sort first; for
				// example 2000 comes before 1000.
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		return files;
	}
	
	private class FileAdapter extends BaseAdapter{
		
		/**
		 * Starts empty, so getCount returns 0 until addData runs.
		 */
		private List<File> filelist = new ArrayList<File>();
		
		public void addData(List<File> newFiles){
			// Stores the caller's list itself, so clear() empties that same list.
			this.filelist = newFiles;
			notifyDataSetChanged();
		}
		
		public void clear() {
			this.filelist.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return this.filelist.size();
		}

		@Override
		public File getItem(int position) {
			return this.filelist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they change whenever the data changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FileHolder cell = null;
			// A new row is inflated and its views are cached in a FileHolder tag; a recycled row
			// reuses that tag and skips the findViewById calls.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.resource_down_list_item, null);
				cell = new FileHolder();
				cell.iconView = (ImageView) convertView.findViewById(R.id.file_image);
				cell.nameView = (TextView) convertView.findViewById(R.id.file_name);
				cell.time = (TextView) convertView.findViewById(R.id.file_time);
				cell.size = (TextView) convertView.findViewById(R.id.file_size);
				convertView.setTag(cell);
			} else {
				cell = (FileHolder) convertView.getTag();
			}
			final File file = getItem(position);
			cell.nameView.setText(file.getName());
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(file.lastModified());
			// Time and size are set as hints, not text, so the views show them in hint styling.
			cell.time.setHint(time);
			String size = FileUtil.showFileSize(file.length());
			cell.size.setHint(size);
			//判断是不是apk
			String fileExtension = FileUtil.getFileExtension(file.getName());
			Log.d("fileExtension=", fileExtension);
			// These are exact string matches on what FileUtil.getFileExtension returns; any
			// extension not listed gets the default icon.
			if (fileExtension.equals("doc")) {
				cell.iconView.setImageResource(R.drawable.res_info_ext_doc);
			} else if (fileExtension.equals("ppt")) {
				cell.iconView.setImageResource(R.drawable.res_info_ext_ppt);
			} else if (fileExtension.equals("pdf")) {
				cell.iconView.setImageResource(R.drawable.res_info_ext_pdf);
			} else if (fileExtension.equals("rar")) {
				cell.iconView.setImageResource(R.drawable.res_info_ext_rar);
			} else if (fileExtension.equals("xls")) {
				cell.iconView.setImageResource(R.drawable.res_info_ext_xls);
			} else if (fileExtension.equals("zip")) {
				cell.iconView.setImageResource(R.drawable.res_info_ext_zip);
			} else if (fileExtension.equals("swf")) {
				cell.iconView.setImageResource(R.drawable.res_info_ext_swf);
			} else if (fileExtension.equals("apk")) {
				cell.iconView.setImageDrawable(getApkIcon(file.getAbsolutePath()));
			} else {
				cell.iconView.setImageResource(R.drawable.res_info_ext_deault);
			}
			// The listener is set again on every bind, so a recycled row opens the file now at its
			// position, not the one it first showed.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FileUtil.openfile(getApplicationContext(), file);
				}
			});
			return convertView;
		}
		
	}
	private class FileHolder{
		public TextView nameView;
		public TextView time;
		public ImageView iconView;
		public TextView size;
	}

	/**
	 * Parses an APK that is not installed and returns its icon, or null when the archive cannot be
	 * parsed, which leaves the row's image empty.
	 */
	public Drawable getApkIcon(String apkPath) {
		PackageManager pm = getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
		Drawable drawable = null;
		if (info != null) {
			ApplicationInfo appInfo = info.applicationInfo;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				// Pointing both source paths at the archive lets loadIcon read resources from the
				// file itself; without this it has no path to load them from.
				appInfo.sourceDir = apkPath;
				appInfo.publicSourceDir = apkPath;
			}
			drawable = appInfo.loadIcon(pm);
		}
		return drawable;
	}
	
}
