/*
 * Keeps the album grid in step with the local store through a chain of three AsyncTasks:
 * FirstLoadTask reads the store and then asks TaskManager for page 1, the answer comes back in
 * onUpdate, SaveTask writes it, and LoadTask rereads the store into the adapter. Each task field
 * holds the latest run, and starting a new run cancels one that has not finished, so a late result
 * of an older read or write does not reach the grid. mClassId is taken once in onCreate, so every
 * read, write and request of this screen uses that class.
 */
package com.ralsarex.mobile72.ah.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.SchoolGridActivity;
import com.ralsarex.mobile72.ah.data.Album;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.data.ListAlbumResult;
import com.ralsarex.mobile72.ah.data.adapter.AlbumListAdapter;
import com.ralsarex.mobile72.ah.task.network.GetAlbumsTask;
import com.ralsarex.mobile72.ah.utils.L;
import com.ralsarex.mobile72.ah.utils.UIUtilities;
import com.ralsarex.mobile72.ah.widget.CustomDialog;
import com.ralsarex.mobile72.ah.widget.PullToRefreshBase;

import java.util.List;

/**
 * The class's albums as a grid of covers. Stored albums show first, then page 1 is synced from
 * the network; results are saved to the local store and the grid is reread from there
 * (AlbumListAdapter.add replaces its items). A tap opens the album; the right button creates one.
 * Started with ACTION_SELECT_ALBUM (SendPhotoActivity) it is a picker: a tap returns the album in
 * the result extra "album".
 */
public class AlbumActivity extends SchoolGridActivity {
	public static final String ACTION_SELECT_ALBUM = "com.ralsarex.mobile72.ah.photo.selectalbum";
	public static final String EXTRA_ALBUM = "album";
	/** TaskManager.getAlbumes and getAlbumesMore ask for pages of this size. */
	private static final int PAGE_SIZE = 25;

	private AlbumListAdapter mAdapter;
	/**
	 * Class whose albums are read, stored and requested; fixed for the life of the screen.
	 */
	private long mClassId;
	/**
	 * True only when started with ACTION_SELECT_ALBUM; a tap then returns the album instead of
	 * opening it.
	 */
	private boolean mSelectMode;
	private FirstLoadTask mFirstLoadTask;
	private SaveTask mSaveTask;
	private LoadTask mLoadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album);
		mSelectMode = ACTION_SELECT_ALBUM.equals(getIntent().getAction());
		setTitle(mSelectMode ? R.string.photo_upload_to : R.string.album);
		setEmpty(R.string.no_album);
		// getAccount() is used unchecked here, so this screen needs a logged-in account.
		mClassId = getAccount().getClassId();

		// mList wraps the GridView, so the column layout is set on the inner view.
		GridView gridView = mList.getRefreshableView();
		gridView.setNumColumns(3);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setGravity(Gravity.CENTER);
		int hGap = (int) getResources().getDimension(R.dimen.album_image_h_gap);
		int vGap = (int) getResources().getDimension(R.dimen.album_image_v_gap);
		gridView.setHorizontalSpacing(hGap);
		gridView.setVerticalSpacing(vGap);

		mAdapter = new AlbumListAdapter(this);
		mList.setAdapter(mAdapter);
		mList.setOnRefreshListener(mRefreshListener);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onAlbumClick((Album) parent.getAdapter().getItem(position));
			}
		});
		setRightButton(R.string.create_album, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCreateAlbumDialog();
			}
		});

		firstLoad();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Asks the task manager to stop the album requests, so their answers do not come to
		// onUpdate after the screen is gone.
		getTaskManager().stopTask(GetAlbumsTask.class);
	}

	private void onAlbumClick(Album album) {
		if (mSelectMode) {
			// The album travels as an intent extra; the caller reads it back with EXTRA_ALBUM.
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_ALBUM, album));
			finish();
		} else {
			startActivity(ViewAlbumActivity.getIntent(this, mClassId, album.getAid(), album.getName()));
		}
	}

	private void showCreateAlbumDialog() {
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setTitle(R.string.create_album)
				.setCustomView(R.layout.create_album_layout)
				.setPositiveButton(R.string.create, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						EditText input = (EditText) dialog.findViewById(R.id.input_album_name);
						String name = input.getText().toString().trim();
						// A blank or whitespace-only name is refused with a toast and no request
						// is sent.
						if (TextUtils.isEmpty(name)) {
							UIUtilities.showToast(AlbumActivity.this, R.string.album_name_null);
						} else {
							hideKeyboard(input.getWindowToken());
							dialog.dismiss();
							// The answer comes back as code 51 in onUpdate, which syncs page 1
							// again so the new album shows.
							getTaskManager().createAlbum(name, mClassId, getAccount().getUserName());
						}
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	private PullToRefreshBase.OnRefreshListener2<GridView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<GridView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			syncFromNetwork();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			syncMoreFromNetwork();
		}
	};

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		// 34: first page, 35: the next page, 51: album created.
		if (what == 34) {
			// The first-page answer ends both the pull gesture and the progress view of
			// syncFromNetwork.
			mList.onRefreshComplete();
			mProgressBar.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
			if (!successed) {
				onRequestFail(data);
				// On failure the empty view shows only when nothing from the store is on screen.
				showEmpty(mAdapter.isEmpty());
			} else {
				onSyncSucced(data);
			}
		} else if (what == 35) {
			mList.onRefreshComplete();
			if (!successed) {
				onRequestFail(data);
			} else {
				onSyncMoreSucced(data);
			}
		} else if (what == 51) {
			if (!successed) {
				onRequestFail(data);
			} else {
				UIUtilities.showToast(this, R.string.create_album_succed);
				syncFromNetwork();
			}
		}
	}

	private void firstLoad() {
		// A first load still running is cancelled, so only the newest one fills the grid.
		if (mFirstLoadTask != null && mFirstLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
			mFirstLoadTask.cancel(true);
		}
		mFirstLoadTask = new FirstLoadTask();
		mFirstLoadTask.execute();
	}

	private class FirstLoadTask extends AsyncTask<Void, Void, List<Album>> {
		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
			mList.setVisibility(View.GONE);
		}

		@Override
		protected List<Album> doInBackground(Void... params) {
			return getDataSource().getAlbums(getAccountName(), mClassId);
		}

		@Override
		protected void onPostExecute(List<Album> result) {
			// A cancelled run leaves the views to the run that replaced it.
			if (!isCancelled()) {
				mList.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				mAdapter.add(result);
				if (isNetworkAvailable()) {
					syncFromNetwork();
				} else {
					// Offline the stored albums are all that is shown; the empty view appears when
					// there are none.
					showEmpty(mAdapter.isEmpty());
				}
			}
		}
	}

	private void syncFromNetwork() {
		L.d(this, "syncFromNetwork");
		// The progress view replaces the grid only while nothing is shown.
		if (mAdapter.isEmpty()) {
			mProgressBar.setVisibility(View.VISIBLE);
			mEmpty.setVisibility(View.GONE);
			mList.setVisibility(View.GONE);
		}
		getTaskManager().getAlbumes(mClassId);
	}

	private void syncMoreFromNetwork() {
		L.d(this, "syncMoreFromNetwork");
		// The aid of the last album shown is the cursor of the next page.
		getTaskManager().getAlbumesMore(mClassId, mAdapter.getMinId());
	}

	private void onSyncSucced(BaseData data) {
		ListAlbumResult result = (ListAlbumResult) data;
		// A full page means there may be more: pull-up is on; a shorter one turns it off.
		mList.setMode(result.getCount() == PAGE_SIZE ? PullToRefreshBase.Mode.BOTH
				: PullToRefreshBase.Mode.PULL_FROM_START);
		// Page 1 is saved with append false, later pages with append true; the grid is refreshed
		// only after the write.
		saveToLocal(result.getAlbums(), false);
	}

	private void onSyncMoreSucced(BaseData data) {
		ListAlbumResult result = (ListAlbumResult) data;
		// An empty page writes nothing; for example a page of 12 albums is saved and, being fewer
		// than 25, turns pull-up off, while a page of 25 keeps it on.
		if (result.getCount() > 0) {
			saveToLocal(result.getAlbums(), true);
		}
		if (result.getCount() < PAGE_SIZE) {
			mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	private void saveToLocal(List<Album> data, boolean append) {
		if (mSaveTask != null && mSaveTask.getStatus() != AsyncTask.Status.FINISHED) {
			// A cancelled SaveTask never reaches onPostExecute, so only the latest write triggers
			// a reload.
			mSaveTask.cancel(true);
		}
		mSaveTask = new SaveTask(data, append);
		mSaveTask.execute();
	}

	private class SaveTask extends AsyncTask<Void, Void, Boolean> {
		private List<Album> mData;
		private boolean mAppend;

		public SaveTask(List<Album> data, boolean append) {
			mData = data;
			mAppend = append;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return getDataSource().insertAlbums(getAccountName(), mClassId, mData, mAppend);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Only a successful write rereads the store; on false the grid keeps the albums it
			// shows.
			if (result) {
				loadFromLocal();
			}
		}
	}

	private void loadFromLocal() {
		if (mLoadTask != null && mLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
			mLoadTask.cancel(true);
		}
		mLoadTask = new LoadTask();
		mLoadTask.execute();
	}

	private class LoadTask extends AsyncTask<Void, Void, List<Album>> {
		@Override
		protected List<Album> doInBackground(Void... params) {
			return getDataSource().getAlbums(getAccountName(), mClassId);
		}

		@Override
		protected void onPostExecute(List<Album> result) {
			if (!isCancelled()) {
				// add replaces the adapter's items, so the grid shows exactly what the store holds
				// for this class.
				mAdapter.add(result);
				showEmpty(mAdapter.isEmpty());
			}
		}
	}
}
