/*
 * Keeps an in-memory list of comments for a list view and builds one row per comment. add replaces
 * or appends a page and tells the view to redraw. getMinId returns the id of the last row, so the
 * caller can request the next page. Rows are recycled by storing a ViewHolder as each row view's
 * tag, so the child views are looked up once per inflated row.
 */
package com.ralsarex.mobile72.ah.data.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.data.Comment;
import com.ralsarex.mobile72.ah.utils.AvatarUrlUtils;
import com.ralsarex.mobile72.ah.utils.DateUtils;
import com.ralsarex.mobile72.ah.utils.FaceUtils;
import com.ralsarex.mobile72.ah.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表适配器. Rows of comment_list_item: the commenter's avatar and name, the relative time and
 * the content with emoticons.
 */
public class CommentListAdapter extends BaseAdapter {

    /**
     * This field is kept because FaceUtils.replaceFace needs the activity to build each row's
     * emoticon text.
     */
    private Activity mActivity;

    private LayoutInflater mLayoutInflater;

    /**
     * The adapter owns this list. add copies the given comments into it, so adding to or removing
     * from the caller's list later changes nothing shown until add is called again.
     */
    private List<Comment> mData = new ArrayList<Comment>();

    public CommentListAdapter(Activity activity) {
        mActivity = activity;
        mLayoutInflater = LayoutInflater.from(activity);
    }

    public void clear() {
        mData.clear();
        // notifyDataSetChanged makes the list view re-query getCount and redraw. Without it, the
        // view could ask for positions that no longer exist.
        notifyDataSetChanged();
    }

    /**
     * append false replaces the rows, true adds the comments after them.
     */
    public void add(List<Comment> data, boolean append) {
        if (!append) {
            mData.clear();
        }
        // data must not be null, because addAll would throw after the rows have already been
        // cleared.
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * The id of the last row (the oldest comment shown), 0 when empty: the cursor for the next
     * page.
     */
    public long getMinId() {
        // For example, rows with ids 50, 42 and 37 give 37. This relies on pages arriving newest
        // first, and add keeps that order because it only appends after the existing rows.
        return mData.size() > 0 ? getItem(getCount() - 1).getId() : 0;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Comment getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable when add replaces the rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row to reuse. A new row is inflated, and
        // its child views are cached in a tag, so later binds skip findViewById.
        if (convertView == null) {
            // Passing false uses the parent for layout parameters without attaching the row,
            // because the list view adds the row itself.
            convertView = mLayoutInflater.inflate(R.layout.comment_list_item, parent, false);
            holder = new ViewHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar_image);
            holder.nameView = (TextView) convertView.findViewById(R.id.name_text);
            holder.dateView = (TextView) convertView.findViewById(R.id.date_text);
            holder.contentView = (TextView) convertView.findViewById(R.id.content_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Comment comment = getItem(position);
        // Every field is set on every call, because a recycled row still shows the previous
        // comment's avatar, name, date and text.
        ImageUtils.displayAvatar(AvatarUrlUtils.getSmallAvatarUrl(comment.getUserId()), holder.avatarView);
        holder.nameView.setText(comment.getUserName());
        holder.dateView.setText(DateUtils.getRelativeDate(comment.getTime()));
        holder.contentView.setText(FaceUtils.replaceFace(mActivity, comment.getContent()));
        return convertView;
    }

    private static class ViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView dateView;
        TextView contentView;
    }
}
