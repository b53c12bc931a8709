/*
 * Shows a paged list of Auditorium entries for the lecture passed in the intent, with pull-down to
 * start over and pull-up for the next page. onCreate either replays the locally stored list, when
 * the preference names this lecture, or asks the task manager for page 1. The reply comes back
 * through onUpdate with code 79 and goes to onSucced. A first page with saving on goes through
 * SaveTask, which writes it to the data source and records the lecture id, and then through
 * LoadTask, which appends it to mList. Later pages skip saving and go straight to LoadTask.
 */
package com.ralsarex.mobile72.ah.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.data.Auditorium;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.data.ListAuditorium;
import com.ralsarex.mobile72.ah.utils.L;
import com.ralsarex.mobile72.ah.widget.PullToRefreshBase;
import com.ralsarex.mobile72.ah.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**  
 * 专家列表
 */
public class AuditoriumProActivity extends SchoolActivity implements AdapterView.OnItemClickListener{
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header views take list positions too, so the header count is subtracted to index the
		// adapter; with one header, position 3 is mList item 2.
		int n = mListView.getRefreshableView().getHeaderViewsCount();
		Auditorium au = mAdapter.getItem(position - n);
		// Passes 0L in the slot where the video screen passes its playback position.
		AuditoriumDetailActivity.start(AuditoriumProActivity.this,au, 0L);
	}
	PullToRefreshListView mListView;
	private AuditoriumAdapter mAdapter;
	private FrameLayout listlayout;
	private TextView emptyView;
	private View mProgressBar;
	private List<Auditorium> mList = new ArrayList<Auditorium>();
	private TextView title;
	private static String AUDITORIUM_OBJECT;
	/** Preference naming the lecture whose list the local store holds. */
	private static final String CACHED_LECTURE = "cached_lecture";
	/**
	 * Rows asked for per request; a reply of at least this many means another page may follow.
	 */
	private static final int page_size = 25;
	/**
	 * This is static, so it is shared by every instance of this activity; onCreate and a pull-down
	 * reset it to 1.
	 */
	private static int pages = 1;
	private TextView pro_title;
	private Auditorium au;
	private LayoutInflater mInflater; 
	/**
	 * The Auditorium goes under AUDITORIUM_OBJECT, the same key onCreate reads it back with.
	 */
	public static void start(Context context ,Auditorium au) {
		Intent intent = new Intent();
		intent.setClass(context, AuditoriumProActivity.class);
		intent.putExtra(AUDITORIUM_OBJECT, au);
		context.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auditorium_pro);
		au = (Auditorium) getIntent().getSerializableExtra(AUDITORIUM_OBJECT);
		init();
		// Reset after init because the static counter may still hold a page number left by an
		// earlier instance.
		pages = 1;
		// When the local cache has rows, they are shown and not saved again. When it is empty,
		// page 1 is fetched from the network and saved locally. The stored list is the one of the
		// lecture it was saved for; another lecture fetches its own.
		List<Auditorium> mSourceData = au.getId().equals(getPreferences(MODE_PRIVATE).getString(CACHED_LECTURE, null))
				? mDataSource.getAuditoriumProList() : new ArrayList<Auditorium>();
		Log.i("AuditoriumActivity","mSourceData.size()  ==  "+mSourceData.size());
		
		if(mSourceData.size() > 0){
			Log.d("AuditoriumActivity","load data from local");
			// With saving off, onSucced sends the cached rows straight to LoadTask instead of
			// writing them back to the store.
			setSaveAction(false);
			onSucced(mSourceData);
		}else{
			setSaveAction(true);
			getAuditorium();
		}
	}
	private void init() {
		mInflater = LayoutInflater.from(this); 
		findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AuditoriumProActivity.this.finish();
			}
		});
		title = (TextView) findViewById(R.id.title);
		title.setText("名师大讲堂");
		pro_title = (TextView) findViewById(R.id.pro_title);
		pro_title.setText(au.getTitle());
		
		mListView = (PullToRefreshListView) findViewById(R.id.pull_list);
		listlayout = (FrameLayout) findViewById(R.id.list_container);
		emptyView = (TextView) findViewById(R.id.empty);
		mProgressBar = findViewById(R.id.progress_container);
		
		mListView.setOnItemClickListener(null);
		// BOTH allows pull-down and pull-up until a short page or the empty view switches the list
		// to PULL_FROM_START.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-down starts over: it clears the shown rows, goes back to page 1
						// with pull-up on again, and turns saving on so the fresh first page goes
						// through the local store.
						mList.clear();
						mAdapter.notifyDataSetChanged();
						pages = 1;
						mListView.setMode(PullToRefreshBase.Mode.BOTH);
						setSaveAction(true);
						getAuditorium();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Asks for the current page number, which onSucced already advanced after
						// the last full page; no progress overlay, since rows are already shown.
						getAuditoriumMore();
					}
				});
		mListView.setOnItemClickListener(this);
		mAdapter = new AuditoriumAdapter();
		mListView.setAdapter(mAdapter);
	}
	
	
	/**
	 * The overlay appears only while no rows are shown; the reply to the request arrives later in
	 * onUpdate.
	 */
	private void getAuditorium(){
		showProgressIfNeed();
		mTaskManager.getAuditoriumPro(au.getId(),pages,page_size);
		
	}
	
	private void getAuditoriumMore(){
		mTaskManager.getAuditoriumPro(au.getId(),pages,page_size);
	}
	 private void showProgressIfNeed() {
			if (mAdapter.isEmpty()) {
				listlayout.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}

	/**
	 * Brings back the list container and ends any running pull animation; called for every code 79
	 * reply, success or failure.
	 */
	private void endSyn() {
		listlayout.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		if (mListView.isRefreshing()) {
			mListView.onRefreshComplete();
		}

	}
	private void showEmpty(boolean show) {
		mListView.setVisibility(!show ? View.VISIBLE : View.GONE);
		emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
		// Showing or hiding the empty view always turns off pull-up loading, until a pull-down.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}
	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		// Only replies with code 79 are handled here; any other code is ignored.
		if ((what == 79)){
			endSyn();
			if (!successed) {
				// After a failure the empty view appears only if no rows are shown, though
				// showEmpty turns pull-up off in both cases.
				showEmpty(mAdapter.isEmpty());
				L.e(this, "onRequestFail");
				onRequestFail(data);
			} else {
				ListAuditorium listau = (ListAuditorium) data;
				onSucced(listau.getAuditoriumList());
				
			}
		}
	}
	
	/**
	 * Routes a reply and moves the page counter. Example: with saving on and pages at 1, 25 rows
	 * go to SaveTask and pages becomes 2; a later reply of 10 rows goes to LoadTask, turns pull-up
	 * off and leaves pages at 2. An empty reply shows the empty view only when the list holds no
	 * rows.
	 */
	private void onSucced(List<Auditorium> aulist) {
		if(aulist.size() > 0){
			if(pages == 1 && getSaveAction()){
				mSaveData(aulist);
			}else{
				mLoadData(aulist);
			}
			
			if(aulist.size() >= page_size){
				pages++;
			}else{
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}else{
			showEmpty(mAdapter.isEmpty());
		}
	}
	
	/**
	 * A save still running is cancelled before a new one starts, so mSaveTask tracks at most one
	 * save in progress.
	 */
	private void mSaveData(List<Auditorium> aulist){
    	L.d(this,"mSaveData to local");
    	if(mSaveTask != null && mSaveTask.getStatus() != AsyncTask.Status.FINISHED){
    		mSaveTask.cancel(true);
    	}
    	mSaveTask = new SaveTask(aulist);
    	mSaveTask.execute();
    }
	SaveTask mSaveTask;	
    private class SaveTask extends AsyncTask<Void,Void,Boolean>{
    	List<Auditorium> aulist;
    	public SaveTask(List<Auditorium> aulist){
    		this.aulist = aulist;
    	}

		@Override
		protected void onPostExecute(Boolean result) {
			// The saved rows reach the list only when the insert reports success.
			if(result){
				mLoadData(aulist);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean saved = mDataSource.insertAuditoriumProAction(aulist);
			// Records which lecture the stored list belongs to, or clears the record when the
			// insert failed, so onCreate reuses the store only for that lecture; commit writes
			// synchronously on this background thread.
			getPreferences(MODE_PRIVATE).edit().putString(CACHED_LECTURE, saved ? au.getId() : null).commit();
			return saved;
		}
    }
    
    private void mLoadData(List<Auditorium> aulist) {
    	L.d(this, "mLoadData");
		// A load still running is cancelled before the new one starts.
		if(mLoadTask != null && mLoadTask.getStatus() != AsyncTask.Status.FINISHED){
			mLoadTask.cancel(true);
		}
		mLoadTask = new LoadTask(aulist);
		mLoadTask.execute();
	}
    
    LoadTask mLoadTask;    
    private class LoadTask extends AsyncTask<Void,Void,List<Auditorium>>{
    	List<Auditorium> aulist;
    	public LoadTask(List<Auditorium> aulist){
    		this.aulist = aulist; 
    	}

		@Override
		protected void onPostExecute(List<Auditorium> result) {
			// Runs on the UI thread; rows are appended, so pages pile up in arrival order until a
			// pull-down clears mList.
			mList.addAll(result);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		protected List<Auditorium> doInBackground(Void... params) {
			return aulist;
		}
    	
    }
    
	/**
	 * Reads mList directly, so every change to it needs notifyDataSetChanged; item ids are just
	 * positions.
	 */
	private class AuditoriumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Auditorium getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled rows reuse the ViewHolder kept in their tag instead of looking up their
			// views again.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						AuditoriumProActivity.this.getBaseContext()).inflate(
						R.layout.growlist_item, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.grow_item_title);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.grow_item_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.setData(getItem(position));
			return convertView;
		}

	}
	private class ViewHolder {
		TextView title,time;
		public void setData(Auditorium au) {
			title.setText(au.getTitle());
			time.setHint(au.getTime());
		}
	}
	
	/**
	 * True when the next first page should be written to the local store; onCreate sets it from
	 * the cache check and a pull-down sets it to true.
	 */
	private boolean saveAction;
	private void setSaveAction(boolean flag){
		saveAction = flag;
	}
	private boolean getSaveAction(){
		return saveAction;
	}
}
