/*
 * Shows the photos of one class album in a three-column pull-to-refresh grid and lets the user
 * upload more. onCreate reads the class id, album id and name from the extras and then loads the
 * first batch. Pull-down reloads the list, while pull-up asks for images after the last one's pid.
 * onUpdate sends full-reload results to onSucced, which replaces mImages, and load-more results to
 * onMoreSucced, which appends to it. Both change the pull mode depending on the batch size. The
 * upload button starts a photo activity for result, and a successful return triggers a reload.
 */
package com.ralsarex.mobile72.ah.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.SchoolGridActivity;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.data.Image;
import com.ralsarex.mobile72.ah.data.ListImageResult;
import com.ralsarex.mobile72.ah.utils.FileUtil;
import com.ralsarex.mobile72.ah.utils.ImageUtils;
import com.ralsarex.mobile72.ah.utils.L;
import com.ralsarex.mobile72.ah.widget.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class ViewAlbumActivity extends SchoolGridActivity {
	private static final String EXTRAS_CLASS_ID = "extras_class_id";
	private static final String EXTRAS_ALBUM_ID = "extras_album_id";
	private static final String EXTRAS_ALBUM_NAME = "extras_album_name";
	private long mClassId;
	private long mAlbumId;
	private String mAlbumName;
	/**
	 * This list backs GridImageAdapter and is passed to the pager. It is created in handleIntent,
	 * so it stays null if the extras were missing.
	 */
	private List<Image> mImages;
	private GridImageAdapter mAdapter;
	/**
	 * Reset to 1 on each full load and increased on each successful batch.
	 */
	int page = 1;

	public static Intent getIntent(Context from, long classId, long albumId, String albumName) {
		Intent intent = new Intent(from, ViewAlbumActivity.class);
		intent.putExtra(EXTRAS_CLASS_ID, classId);
		intent.putExtra(EXTRAS_ALBUM_ID, albumId);
		intent.putExtra(EXTRAS_ALBUM_NAME, albumName);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_album);
		handleIntent();
		// handleIntent finishes without creating mAdapter when the extras are missing. Skipping
		// doGet here avoids calling mAdapter.isEmpty() on null.
		if (!isFinishing()) {
			doGet();
		}
	}

	private void handleIntent() {
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			L.e(this, "no extras");
			finish();
		} else {
			mClassId = extras.getLong(EXTRAS_CLASS_ID);
			mAlbumId = extras.getLong(EXTRAS_ALBUM_ID);
			mAlbumName = extras.getString(EXTRAS_ALBUM_NAME);
			setTitle(mAlbumName);
			setEmpty(R.string.no_photo);
			mList.setOnRefreshListener(mRefreshListener);
			mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					onImageItemClick(position);
				}
			});
			GridView gridView = mList.getRefreshableView();

			// Columns stretch to fill the width, and the gaps come from dimension resources.
			gridView.setNumColumns(3);
			gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gridView.setGravity(Gravity.CENTER);
			int hGap = (int) getResources().getDimension(R.dimen.album_image_h_gap);
			int vGap = (int) getResources().getDimension(R.dimen.album_image_v_gap);
			gridView.setHorizontalSpacing(hGap);
			gridView.setVerticalSpacing(vGap);

			mImages = new ArrayList<Image>();

			mAdapter = new GridImageAdapter();
			mList.setAdapter(mAdapter);
			setRightButton(R.string.upload, mRightButtonClickListener);
		}
	}

	private PullToRefreshBase.OnRefreshListener2<GridView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<GridView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			doGet();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			doGetMore();
		}
	};

	/**
	 * Reads mImages directly, so callers must call notifyDataSetChanged after changing the list.
	 * Each cell loads the image's tiny URL into a reused or newly inflated view.
	 */
	private class GridImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public Image getItem(int position) {
			return mImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ViewAlbumActivity.this).inflate(R.layout.album_grid_image_item, parent, false);
			}
			Image image = getItem(position);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.item_image);
			ImageUtils.displayWebImage(image.getUrl_tiny(), imageView);
			return convertView;
		}

	}

	private void onImageItemClick(int position) {
		// The cast is valid because mImages is always created as an ArrayList in handleIntent.
		startActivity(ImagePagerActivity.getIntent(this, (ArrayList<Image>) mImages, mAlbumName, position));
	}

	private void doGet() {
		// The spinner shows only when there is nothing to display yet. The grid and empty view are
		// hidden in either case until onUpdate shows the grid again.
		if (mAdapter.isEmpty()) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
		mList.setVisibility(View.GONE);
		mEmpty.setVisibility(View.GONE);
		syncFromNetwork();
	}

	private void syncFromNetwork() {
		// The user file is loaded from the app's files directory before each request, both here
		// and in doGetMore.
		FileUtil.loadUser(getFilesDir() + "/user");
		page = 1;
		getTaskManager().getAlbumImages(mClassId, mAlbumId);
	}

	private void doGetMore() {
		// The pid of the last loaded image is used as the cursor. With no images loaded, no
		// request is sent.
		if (mImages.size() > 0) {
			FileUtil.loadUser(getFilesDir() + "/user");
			long id = mImages.get(mImages.size() - 1).getPid();
			getTaskManager().getAlbumImagesMore(mClassId, mAlbumId, id);
		}
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		// The reload branch also restores the grid that doGet hid, and the load-more branch only
		// ends the refresh animation.
		if (what == 36) {
			mList.onRefreshComplete();
			mProgressBar.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
			if (!successed) {
				L.e(this, "onRequestMoreFail");
				onRequestFail(data);
			} else {
				onSucced(data);
			}
		} else if (what == 37) {
			mList.onRefreshComplete();
			if (!successed) {
				L.e(this, "onRequestMoreFail");
				onRequestFail(data);
			} else {
				onMoreSucced(data);
			}
		}
	}

	private void onSucced(BaseData data) {
		L.d(this, "onSucced");
		page++;
		ListImageResult result = (ListImageResult) data;
		// The list is cleared before the add, so a reload replaces earlier pages instead of
		// duplicating them.
		mImages.clear();
		mImages.addAll(result.getImages());
		mAdapter.notifyDataSetChanged();
		showEmpty(mAdapter.isEmpty());
		// A full batch of 25 (the page size TaskManager asks for) suggests more exist, so pull-up
		// loading is enabled; a shorter one turns it off.
		if (mAdapter.getCount() == 25) {
			mList.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}
	
	private void onMoreSucced(BaseData data) {
		L.d(this, "onMoreSucced");
		page++;
		ListImageResult result = (ListImageResult) data;
		mImages.addAll(result.getImages());
		mAdapter.notifyDataSetChanged();
		// A batch shorter than 25 marks the end, so pull-up is turned off again.
		if (result.getCount() < 25) {
			mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}
	
	private View.OnClickListener mRightButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showChoseImageDialog();
		}
	};
	
	private void showChoseImageDialog() {
		// The dialog's row index becomes the "type" extra. Only indices 0 and 1 start the photo
		// activity, with request code 2; any other row does nothing.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(
				R.array.takePhoto_method));
		new AlertDialog.Builder(this).setTitle(R.string.takePhoto).setAdapter(adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// This is an implicit intent addressed by action string. It carries the album id
				// and name so the picked photo can be uploaded to this album.
				Intent intent = new Intent("com.ralsarex.mobile72.ah.photo.album");
				intent.putExtra("albumid", mAlbumId);
				intent.putExtra("albumname", mAlbumName);
				intent.putExtra("type", which);
				switch (which) {
				case 0:
				case 1:
					startActivityForResult(intent, 2);
					break;
				}
			}
		}).create().show();
	}

	@Override
	public void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
		// A photo uploaded through request 2 shows after a reload.
		if (request == 2 && result == RESULT_OK) {
			doGet();
		}
	}
}
