/*
 * Shows a pull-to-refresh list of videos, and tapping one opens VideoPlayActivity with its URL and
 * title. doGet asks the task manager for the list, both on create and on pull-down. The answer
 * comes back through onUpdate for what == 52, which stops the progress and refresh indicators and
 * then either reports the failure or fills the adapter and switches the empty view.
 */
package com.ralsarex.mobile72.ah.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.SchoolListActivity;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.data.ListVideoResult;
import com.ralsarex.mobile72.ah.data.Video;
import com.ralsarex.mobile72.ah.data.adapter.VideoListAdapter;
import com.ralsarex.mobile72.ah.utils.L;
import com.ralsarex.mobile72.ah.widget.PullToRefreshBase;

public class VideosActivity extends SchoolListActivity {

	VideoListAdapter mAdapter;

	public static Intent getIntent(Context from) {
		return new Intent(from, VideosActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_list);
		mAdapter = new VideoListAdapter(this);
		// Only pull-down refresh is enabled; this list has no load-more.
		mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mList.setAdapter(mAdapter);
		mList.setOnRefreshListener(mOnRefreshListener);
		setEmpty(R.string.no_videos);
		setTitle(R.string.video_list);
		showProgressBar(true);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the parent's adapter rather than mAdapter, so the
                // position is resolved against whatever adapter the list view holds.
                Video video = (Video) parent.getAdapter().getItem(position);
                startActivity(VideoPlayActivity.getIntent(VideosActivity.this, video.getVideoUrl(), video.getTitle()));

            }
        });
		doGet();
	}

	private void doGet() {
		getTaskManager().getVideo();
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		if (what == 52) {
			// The indicators are cleared before the success check, so they stop on failure too.
			showProgressBar(false);
			mList.onRefreshComplete();
			if (!successed) {
				onRequestFail(data);
			} else {
				onSucced(data);
			}
		}
	}

	private void onSucced(BaseData data) {
		L.d(this, "onSucced");
		ListVideoResult result = (ListVideoResult) data;
		// The empty view depends on the adapter's state after the add, not on the size of this
		// batch.
		mAdapter.add(result.getmVideoList(), false);
		showEmpty(mAdapter.isEmpty());
	}

	private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			doGet();
		}
	};

}
