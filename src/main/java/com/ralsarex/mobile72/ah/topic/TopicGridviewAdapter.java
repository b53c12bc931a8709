/*
 * Adapter for one page of TopicActivity's grid that draws each topic as a tile with the icon and
 * title TopicIconUtil maps to the topic's id, and draws a null item as the add tile. Each cell's
 * tag is set to its position, so the activity can find the item again in its page list.
 */
package com.ralsarex.mobile72.ah.topic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.data.ListTopInfo;

import java.util.List;

public class TopicGridviewAdapter extends ArrayAdapter<ListTopInfo.TopInfo> {
	private TopicIconUtil iconUtil;
	private GridView mGridView;
	public TopicGridviewAdapter(Context ctx, List<ListTopInfo.TopInfo> l, GridView gridView) {
		super(ctx, l);
		iconUtil = TopicIconUtil.getinstance(ctx);
		mGridView = gridView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Swaps the two items by inserting each at the other's position and then dropping the element
	 * the insert shifted right; for [A,B,C] with 0 and 2 this yields [C,B,A].
	 */
	public void exchange(int startPosition, int endPosition) {
		ListTopInfo.TopInfo endObject = getItem(endPosition);
		ListTopInfo.TopInfo startObject = getItem(startPosition);
		mObjects.add(startPosition, endObject);
		mObjects.remove(startPosition + 1);
		mObjects.add(endPosition, startObject);
		mObjects.remove(endPosition + 1);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.topicgridview_item, null);
		TextView title = (TextView) view.findViewById(R.id.main_item_title);
		ImageView icon = (ImageView) view.findViewById(R.id.main_item_icon);
		View shadow = view.findViewById(R.id.main_item_shadow);
		ListTopInfo.TopInfo topic = mObjects.get(position);
		if (topic == null) {
			icon.setBackgroundResource(R.drawable.topicgrid_add_bg);
			icon.setImageResource(R.drawable.topicgrid_add);
			shadow.setVisibility(View.GONE);
		} else {
			icon.setImageResource(R.drawable.transparent);
			// Topics whose id has no mapping fall back to their own title prefixed with Item and a
			// default icon.
			TopicIconUtil.TopicIcon i = this.iconUtil.getTopicIcon(String.valueOf(topic.getId()));
			if (i != null) {

				title.setText(i.title);
				icon.setBackgroundResource(i.iconid);
			} else {
				title.setText("Item" + topic.getTitle());
				icon.setBackgroundResource(R.drawable.home_icon_cyzn);
			}
			shadow.setVisibility(View.VISIBLE);
		}
		view.setTag(position);
		// Row height is a third of the grid height less 20, which gives three rows for the six
		// tiles a page holds in two columns; a 620-pixel grid gives 200-pixel tiles.
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,(mGridView.getHeight() - 20) / 3);
		view.setLayoutParams(param);
		return view;
	}
}
