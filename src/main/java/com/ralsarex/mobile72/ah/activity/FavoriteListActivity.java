/*
 * Shows the favorites stored for the id passed as "currentid", lets the user search them by key,
 * and deletes one after a long press and a confirmation. onCreate wires the views in init and runs
 * queryFromNetwork, which builds a FavoriteGetTask from the current key and id. On success, the
 * returned list is copied into the adapter and the progress view is hidden. A confirmed delete
 * runs a FavoriteDelTask, and its success calls queryFromNetwork again. The running tasks sit in
 * static fields shared with the static FavoriteDelDialog.
 */
package com.ralsarex.mobile72.ah.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.data.Favorite;
import com.ralsarex.mobile72.ah.data.FavoriteResult;
import com.ralsarex.mobile72.ah.data.Result;
import com.ralsarex.mobile72.ah.fragment.dialog.ProgressDialogFragment;
import com.ralsarex.mobile72.ah.task.clazzwork.FavoriteDelTask;
import com.ralsarex.mobile72.ah.task.clazzwork.FavoriteGetTask;
import com.ralsarex.mobile72.ah.task.network.RequestUtils;
import com.ralsarex.mobile72.ah.utils.L;
import com.ralsarex.mobile72.ah.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the favorites for mImId, filters them by a search key, and deletes one on long press.
 */
public class FavoriteListActivity extends SchoolActivity{
	/**
	 * Search text sent with each list request; it stays null until the user searches, so the first
	 * load passes null as the key.
	 */
	private String mQueryKey;
	private View mProgressBar;
	/**
	 * Starts as the same list instance the adapter gets in init; a successful fetch points this
	 * field at the returned list instead.
	 */
	private List<Favorite> mFavorites = new ArrayList<Favorite>();
	private ListView mSearchList;
	private View mSearchView;
	private FavoriteListAdapter mQueryAdapter;
	private EditText mSearchEdit;
	private ImageView mSearchIcon;
	private View mSearchLayout;
	private View mSearchEmpty;
	private View mPullView;
	private String mImId;
	/**
	 * These are static so the static FavoriteDelDialog can reach the running delete task in
	 * onCancel; onDestroy clears them.
	 */
	private static FavoriteGetTask favoriteGetTask;
	private static FavoriteDelTask favoriteDelTask;
	
	/**
	 * The id goes in under "currentid", the key onCreate reads back.
	 */
	public static Intent getIntent(Context from,String imId) {
        Intent intent = new Intent(from, FavoriteListActivity.class);
        intent.putExtra("currentid", imId);
        return intent;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_list);
		final Bundle extras = getIntent().getExtras();
        // Without extras there is no id to query, so the screen closes.
        if (extras == null) {
            L.e(this, "extras is null");
            finish();
        } else {
        	mImId = extras.getString("currentid");
        	init();
        	queryFromNetwork();
        	
		}
	}
	
	/**
	 * Tapping the search bar swaps the pull list for the search layout.
	 */
	private View.OnClickListener mOnClickSearch = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switchToSearchMode();
        }
    };
    
    /**
     * Unlike the keyboard's search action, the icon runs a query even when the key is empty.
     */
    private View.OnClickListener mOnClickSearchIcon = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mQueryKey = mSearchEdit.getEditableText().toString();
			queryFromNetwork();
            hideKeyboard(mSearchEdit.getWindowToken());
		}
	};
    private void switchToSearchMode() {
		mSearchLayout.setVisibility(View.VISIBLE);
		mSearchEdit.setVisibility(View.VISIBLE);
		mSearchList.setVisibility(View.VISIBLE);
		mSearchEmpty.setVisibility(View.GONE);
		mPullView.setVisibility(View.GONE);
		mSearchView.setVisibility(View.GONE);
		mSearchIcon.setVisibility(View.VISIBLE);
	}
    
    private String getQueryString() {
		return mQueryKey;
	}
    
    /**
     * Builds a new request from the current key and mImId each time, stores it in favoriteGetTask
     * and starts it, then shows the spinner if nothing is listed yet.
     */
    private void queryFromNetwork() {
    	L.d(this, "queryFromNetwork");
		favoriteGetTask = new FavoriteGetTask(RequestUtils.createFavoriteListParams(getQueryString(), mImId)) {
			
			@Override
			protected void onFailed(Exception e) {
				L.d(this, "FavoriteGetTask onFailed");
				// On failure the rows already shown stay as they were; only the spinner is hidden.
				Toast.makeText(FavoriteListActivity.this, "服务器通信异常", Toast.LENGTH_SHORT).show();
				onSyncEnd();
			}
			
			@Override
			protected void onSucceed(FavoriteResult result) {
				super.onSucceed(result);
				// The field now refers to the result list; setFavorites copies its elements into
				// the adapter's own list.
				mFavorites = result.getmFavoriteList();
				mQueryAdapter.setFavorites(mFavorites);
				onSyncEnd();
			}
		};
		
		favoriteGetTask.execute();
		showProgressIfNeed();
	}
    
    /**
     * The spinner appears only for an empty list, so reloads such as the one after a delete keep
     * the old rows visible until new data arrives.
     */
    private void showProgressIfNeed() {
		if (mQueryAdapter.isEmpty()) {
			mProgressBar.setVisibility(View.VISIBLE);
			mSearchEmpty.setVisibility(View.GONE);
		}
	}
    
    private void onSyncEnd() {
		if (mProgressBar.getVisibility() != View.GONE) {
			mProgressBar.setVisibility(View.GONE);
		}
	}
    
    private void init(){
    	mProgressBar = findViewById(R.id.progress_container);
    	mSearchView = findViewById(R.id.favorite_search);
    	mSearchView.setOnClickListener(mOnClickSearch);
    	mSearchIcon = (ImageView) findViewById(R.id.favorite_search_icon);
    	mSearchIcon.setOnClickListener(mOnClickSearchIcon);
    	mSearchEdit = (EditText) findViewById(R.id.favorite_search_key);
    	mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only an IME search with a non-empty key is consumed; returning false otherwise
				// leaves the editor's default handling in place.
				boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mQueryKey = mSearchEdit.getEditableText().toString();
                    if (!TextUtils.isEmpty(mQueryKey)) {
                        queryFromNetwork();
                        hideKeyboard(mSearchEdit.getWindowToken());
                        handled = true;
                    }
                }
                return handled;
			}
		});
    	mSearchLayout = findViewById(R.id.favorite_search_list_layout);
    	mSearchEmpty = findViewById(R.id.favorite_search_empty);
    	mSearchList = (ListView) findViewById(R.id.favorite_search_list);
    	mQueryAdapter = new FavoriteListAdapter(mFavorites);
        mSearchList.setAdapter(mQueryAdapter);
        mPullView = findViewById(R.id.favorite_pull_load_list_layout);
        setTitle(R.string.favorite_my);
        // A long press asks for confirmation, then deletes the favorite by its id together with
        // the account's imId.
        mSearchList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
					Favorite favorite = (Favorite) parent.getItemAtPosition(position);
					// Null items are skipped, but the press is still consumed because the method
					// returns true.
					if (favorite != null) {
						final long favoriteId = favorite.getId();
						new CustomDialog(FavoriteListActivity.this)
						.setTitle("删除")
						.setMessage("确定删除该收藏记录?")
						.setCancelable(false)
		                .setCanceledOnTouchOutside(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(final DialogInterface dialog, int which) {
								// Both ids go into the request as strings; for example, favorite
								// 15 becomes "15".
								favoriteDelTask = new FavoriteDelTask(RequestUtils.createFavoriteDelParams(favoriteId + "", getAccount().getimId() + "")) {
									
									@Override
									protected void onFailed(Exception e) {
										// Both the failure and the success path close the progress
										// dialog and the confirmation dialog.
										dismissDialog(FavoriteDelDialog.class);
										L.d(this, "favoriteDelTask onFailed");
										Toast.makeText(FavoriteListActivity.this, "服务器通信异常", Toast.LENGTH_SHORT).show();
										dialog.dismiss();
										
									}
									
									@Override
									protected void onSucceed(Result result) {
										dismissDialog(FavoriteDelDialog.class);
										super.onSucceed(result);
										L.d(this, "favoriteDelTask onSucceed");
										Toast.makeText(FavoriteListActivity.this, result.getSummary(), Toast.LENGTH_SHORT).show();
										dialog.dismiss();
										// Reloads the list with the same search key.
										queryFromNetwork();
									}
								};
								favoriteDelTask.execute();
								showDialog(FavoriteDelDialog.class);
								
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
					}
				return true;
			}
		});
    }

	@Override
	protected void onDestroy() {
		// The static fields would otherwise keep this screen alive through their tasks.
		favoriteGetTask = null;
		favoriteDelTask = null;
		super.onDestroy();
	}
    
    /**
     * Adapter over its own list, filled only through setFavorites.
     */
    class FavoriteListAdapter extends BaseAdapter {
    	private List<Favorite> mFavorites;

		FavoriteListAdapter(List<Favorite> favorites) {
			mFavorites = favorites;
		}

		@Override
		public int getCount() {
			return mFavorites.size();
		}

		@Override
		public Object getItem(int position) {
			return mFavorites.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mFavorites.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is inflated once and its text views are cached in a ViewHolder tag;
			// recycled rows reuse the cached views.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.favorite_list_item, parent, false);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.favorite_name);
				holder.dateView = (TextView) convertView
						.findViewById(R.id.favorite_date);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.favorite_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Favorite item = (Favorite) getItem(position);
			holder.dateView.setText(item.getTime());
			holder.contentView.setText(item.getContent());
			holder.nameView.setText(item.getContentUserName());
			return convertView;
		}

		/**
		 * Clears before addAll, so passing this adapter's own list would empty it; the caller
		 * passes the fetched list instead.
		 */
		public void setFavorites(List<Favorite> favorites) {
			mFavorites.clear();
			mFavorites.addAll(favorites);
			notifyDataSetChanged();
		}
	}
    /**
     * The text views of one row, stored in the row's tag.
     */
    static class ViewHolder {
    	public TextView contentView;
		public TextView dateView;
		public TextView nameView;
	}
    
    public static class FavoriteDelDialog extends ProgressDialogFragment {

		@Override
		protected String getMessage() {
			return "删除中...";
		}

		@Override
		protected void onCancel() {
			// favoriteDelTask is null before any delete and after onDestroy, so the check avoids
			// stopping a task that does not exist.
			if(null != favoriteDelTask)
			favoriteDelTask.stop(true);
		}
	}
}
