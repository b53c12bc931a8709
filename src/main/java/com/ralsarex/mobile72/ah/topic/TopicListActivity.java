/*
 * Lists the topics the server offers so the user can subscribe to more. It starts from the cached
 * subscription list, asks the task manager for the first page of 25 topics, and fills the list
 * when the reply with code 75 arrives. Tapping a row's add button appends that topic to the
 * subscriptions and redraws the list, which swaps the button for the added marker. Leaving by the
 * back key or the left button saves the list to the cache and returns OK, so TopicActivity reloads
 * it.
 */
package com.ralsarex.mobile72.ah.topic;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.BaseActivity;
import com.ralsarex.mobile72.ah.activity.utils.CleanUtil;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.data.ListTopInfo;
import com.ralsarex.mobile72.ah.utils.CacheUtil;

import java.util.ArrayList;
import java.util.List;

public class TopicListActivity extends BaseActivity implements View.OnClickListener {
	private ListTopInfo info;
	private TopicIconUtil iconUtil;
	private int pages = 1;
	private static int page_size = 25;
	private AsyncTask<?, ?, ?> task;
	private ListView listView;
	/**
	 * The user's subscriptions, seeded from the cache and then appended to; kept apart from the
	 * adapter's list of available topics.
	 */
	List<ListTopInfo.TopInfo> data = new ArrayList<ListTopInfo.TopInfo>();
	private TopicListviewAdapter adapter;
	private ProgressBar titlebar_progress;
	private Button titlebar_refresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topiclistactivity);
		listView = (ListView) findViewById(R.id.list);
		adapter = new TopicListviewAdapter(this, null);
		listView.setAdapter(adapter);
		iconUtil = TopicIconUtil.getinstance(getApplicationContext());
		findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backandsave();
			}
		});
		titlebar_refresh = (Button) findViewById(R.id.titlebar_refresh);
		titlebar_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getdata();
			}
		});
		titlebar_progress = (ProgressBar) findViewById(R.id.titlebar_progress);
		@SuppressWarnings("unchecked")
		List<ListTopInfo.TopInfo> tpinfo = (List<ListTopInfo.TopInfo>) CacheUtil.readObject(this, TopicConfig.CACHEKEY_TOPIC);
		if (tpinfo != null && tpinfo.size() > 0) {
			data.addAll(tpinfo);
		}
		getdata();
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.sub_addsubs: {
			// The row position comes from the tag set in getView, which is reset on every bind
			// because rows are recycled.
			int position = (Integer) v.getTag();
			ListTopInfo.TopInfo t = adapter.getItem(position);
			data.add(t);
			adapter.notifyDataSetChanged();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Ids are compared after trimming, so ids that differ only in leading or trailing spaces count
	 * as the same topic.
	 */
	private boolean subscribed(String id) {
		boolean b = false;
		for (ListTopInfo.TopInfo t : data) {
			if (t.getId().trim().equals(id.trim())) {
				b = true;
				break;
			}
		}
		return b;
	}

	private void getdata() {
		// The progress spinner replaces the refresh button until onUpdate runs, which swaps them
		// back for any result code.
		mTaskManager.getTopList(pages, page_size);
		titlebar_progress.setVisibility(View.VISIBLE);
		titlebar_refresh.setVisibility(View.GONE);
	}

	public class TopicListviewAdapter extends ArrayAdapter<ListTopInfo.TopInfo> {
		public TopicListviewAdapter(Context ctx, List<ListTopInfo.TopInfo> l) {
			super(ctx, l);
		}

		private class ViewHolder {
			public ImageView sub_image;
			public TextView sub_title;
			public TextView sub_desc;
			public Button sub_added;
			public TextView sub_addsubs;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.topiclistview_item, parent, false);
				viewHolder.sub_image = (ImageView) convertView.findViewById(R.id.sub_image);
				viewHolder.sub_title = (TextView) convertView.findViewById(R.id.sub_title);
				viewHolder.sub_addsubs = (TextView) convertView.findViewById(R.id.sub_addsubs);
				viewHolder.sub_addsubs.setOnClickListener(TopicListActivity.this);
				viewHolder.sub_added = (Button) convertView.findViewById(R.id.sub_added);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.sub_addsubs.setTag(position);
			ListTopInfo.TopInfo t = getItem(position);
			TopicIconUtil.TopicIcon i = iconUtil.getTopicIcon(String.valueOf(t.getId()));
			// Unknown ids show no icon.
			if (i != null) {
				viewHolder.sub_image.setImageResource(i.iconid);
			} else {
				viewHolder.sub_image.setImageDrawable(null);
			}
			viewHolder.sub_title.setText(t.getTitle());
			// Topics already subscribed show the added marker in place of the add button.
			if (subscribed(t.getId())) {
				viewHolder.sub_addsubs.setVisibility(View.GONE);
				viewHolder.sub_added.setVisibility(View.VISIBLE);
			} else {
				viewHolder.sub_addsubs.setVisibility(View.VISIBLE);
				viewHolder.sub_added.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		CleanUtil.cancelTask(task);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The list is saved and the screen finished before the key is passed on to the default
			// handling.
			backandsave();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onUpdate(int aWhat, BaseData aResult, boolean aSuccessed) {
		titlebar_progress.setVisibility(View.GONE);
		titlebar_refresh.setVisibility(View.VISIBLE);
		if (aWhat == 75) {
			if (!aSuccessed) {
				onRequestFail(aResult);
			} else {
				onSucced(aResult);
			}
		}
	}

	private void onSucced(BaseData aResult) {
		info = (ListTopInfo) aResult;
		// An empty reply leaves the rows already shown in place.
		if (info.getTopList().size() > 0) {
			adapter.clear();
			adapter.addAll(info.getTopList());
			adapter.notifyDataSetChanged();
		}
	}

	private void backandsave() {
		// RESULT_OK is set on every exit, so TopicActivity reloads from the cache whether or not
		// anything changed.
		CacheUtil.saveObject(TopicListActivity.this, data, TopicConfig.CACHEKEY_TOPIC);
		setResult(RESULT_OK);
		finish();
	}
}
