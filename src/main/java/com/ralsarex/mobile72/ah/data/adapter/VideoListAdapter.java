/*
 * Holds the video rows for a list view and binds each row's picture, title, description, source
 * and length. add replaces or appends a page. Unlike the comment and news adapters, it keeps no
 * paging cursor. Rows are recycled through a ViewHolder stored as the view's tag, so the child
 * lookups happen once per inflated row.
 */
package com.ralsarex.mobile72.ah.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.data.Video;
import com.ralsarex.mobile72.ah.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频列表适配器. Rows of video_list_item: picture, title, description, source and length, the
 * last two after their labels.
 */
public class VideoListAdapter extends BaseAdapter {

    /**
     * The context is kept to read the label and colon strings while binding each row.
     */
    private Context mContext;

    private LayoutInflater mLayoutInflater;

    /**
     * The adapter owns this list. add copies the videos into it, so later changes to the caller's
     * list do not show until add is called again.
     */
    private List<Video> mData = new ArrayList<Video>();

    public VideoListAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * append false replaces the rows, true adds the videos after them.
     */
    public void add(List<Video> data, boolean append) {
        if (!append) {
            // Clearing before addAll is what lets a reload replace the rows. Without it, the same
            // page would appear twice.
            mData.clear();
        }
        mData.addAll(data);
        // The notification makes the list view re-read getCount. Without it, positions past the
        // old size could be requested.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Video getItem(int position) {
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
        // A null convertView means no recycled row is available. The new row caches its five child
        // views in a tag, so later binds skip the lookups.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.video_list_item, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.video_image);
            holder.nameView = (TextView) convertView.findViewById(R.id.video_name);
            holder.desView = (TextView) convertView.findViewById(R.id.video_des);
            holder.fromView = (TextView) convertView.findViewById(R.id.video_from);
            holder.timeView = (TextView) convertView.findViewById(R.id.video_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Video video = getItem(position);
        // The picture is requested on every bind, because a recycled row would otherwise keep the
        // previous video's image.
        ImageUtils.displayWebImage(video.getImage(), holder.imageView);
        holder.nameView.setText(video.getTitle());
        holder.desView.setText(video.getDescription());
        // The colon is read once per bind and joined between each label and its value in that
        // order, so a label L and source S show as L, colon, S.
        String colon = mContext.getString(R.string.colon);
        holder.fromView.setText(mContext.getString(R.string.video_from) + colon + video.getFrom());
        holder.timeView.setText(mContext.getString(R.string.video_time) + colon + video.getTime());
        return convertView;
    }

    private static class ViewHolder {
        ImageView imageView;
        TextView nameView;
        TextView desView;
        TextView fromView;
        TextView timeView;
    }
}
