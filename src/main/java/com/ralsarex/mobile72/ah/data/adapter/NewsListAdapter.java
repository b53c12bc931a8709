/*
 * Holds the school news rows for a list view and binds each row's title, time, summary and
 * optional picture. add replaces or appends a page, and getMinId gives the paging cursor from the
 * last row. Rows reuse their child views through a ViewHolder kept as the view's tag.
 */
package com.ralsarex.mobile72.ah.data.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.data.SchoolNews;
import com.ralsarex.mobile72.ah.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 校园新闻列表适配器. Rows of news_list_item: title, time, content summary and the picture (hidden
 * when the news has none).
 */
public class NewsListAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;

    /**
     * The adapter owns this list, and add copies the news items into it. Changes to the caller's
     * list after add do not show.
     */
    private List<SchoolNews> mData = new ArrayList<SchoolNews>();

    public NewsListAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * append false replaces the rows, true adds the news after them.
     */
    public void add(List<SchoolNews> data, boolean append) {
        if (!append) {
            // Clearing before addAll is what lets a refresh replace the shown news instead of
            // stacking a second copy after it.
            mData.clear();
        }
        mData.addAll(data);
        // Without this notification, the list view keeps its old count and could bind positions
        // that no longer exist.
        notifyDataSetChanged();
    }

    /**
     * The id of the last row (the oldest news shown), 0 when empty: the cursor for the next page.
     */
    public long getMinId() {
        // For example, rows with ids 90, 75 and 61 give 61. Because add only appends, the last row
        // stays the oldest as long as each page arrives newest first.
        return mData.size() > 0 ? getItem(getCount() - 1).getId() : 0;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public SchoolNews getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids shift when the rows are replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and gets its child views looked up. A recycled row reads
        // them back from its tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.news_list_item, parent, false);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.news_title);
            holder.timeView = (TextView) convertView.findViewById(R.id.news_time);
            holder.summaryView = (TextView) convertView.findViewById(R.id.news_summary);
            holder.imageView = (ImageView) convertView.findViewById(R.id.news_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SchoolNews news = getItem(position);
        holder.titleView.setText(news.getTitle());
        holder.timeView.setText(news.getTime());
        // The full content text goes into the summary view. Any shortening depends on the layout,
        // not on this code.
        holder.summaryView.setText(news.getContent());
        String imageUrl = news.getImageUrl();
        // TextUtils.isEmpty is true for both null and "", so both hide the image. Visibility is
        // set in both branches because a recycled row may have been hidden for an earlier news
        // item without a picture.
        if (TextUtils.isEmpty(imageUrl)) {
            holder.imageView.setVisibility(View.GONE);
        } else {
            holder.imageView.setVisibility(View.VISIBLE);
            // The web image is requested only when the view is visible, so rows without a picture
            // start no image load.
            ImageUtils.displayWebImage(imageUrl, holder.imageView);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView titleView;
        TextView timeView;
        TextView summaryView;
        ImageView imageView;
    }
}
