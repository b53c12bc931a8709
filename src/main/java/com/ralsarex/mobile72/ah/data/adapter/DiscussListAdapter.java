/*
 * Binds a list of Discuss posts to rows inflated from discuss_list_item, reusing each row through
 * a ViewHolder kept in the view's tag. The add method replaces the whole list, and getMinId reads
 * the id of the last item in it. Each row shows the author's avatar, name, relative date, text
 * with faces replaced, an optional image, the source and the forward and comment counts. It can
 * also show a nested forwarded post with the same fields. Tapping either image opens
 * BigImageActivity for that image's URL through viewBigImage.
 */
package com.ralsarex.mobile72.ah.data.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.BigImageActivity;
import com.ralsarex.mobile72.ah.data.Discuss;
import com.ralsarex.mobile72.ah.utils.AvatarUrlUtils;
import com.ralsarex.mobile72.ah.utils.DateUtils;
import com.ralsarex.mobile72.ah.utils.FaceUtils;
import com.ralsarex.mobile72.ah.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class DiscussListAdapter extends BaseAdapter {

    /**
     * Used to build the inflater, replace faces, read string resources and start the big-image
     * activity.
     */
    private Context mContext;

    private LayoutInflater mLayoutInflater;

    /**
     * Owned by the adapter: add copies the caller's elements into it rather than keeping the
     * caller's list object.
     */
    private List<Discuss> mData = new ArrayList<Discuss>();

    public DiscussListAdapter(Context ctx) {
        this.mContext = ctx;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Replaces rather than appends: the old items are cleared first, so an empty argument leaves
     * the adapter empty. A null argument fails in addAll.
     */
    public void add(List<Discuss> data) {
        mData.clear();
        mData.addAll(data);
        this.notifyDataSetChanged();
    }

    public void clear() {
        mData.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Returns the id of the last item, or 0 when the list is empty; for items with ids 30, 20, 10
     * this gives 10.
     */
    public long getMinId() {
        return mData.size() > 0 ? getItem(getCount() - 1).getId() : 0;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Discuss getItem(int position) {
        return mData.get(position);
    }

    /**
     * Returns the row position, not the Discuss id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The inflation and view lookups happen only for a new row; a recycled row gets its cached
        // holder back from the tag.
        if (convertView == null) {
            // Passing the parent with attachToRoot false lets the list's layout params apply
            // without adding the view to the parent here.
            convertView = mLayoutInflater.inflate(R.layout.discuss_list_item,
                    parent, false);
            holder = new ViewHolder();
            holder.avatarView = (ImageView) convertView
                    .findViewById(R.id.avatar_image);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.name_text);
            holder.dateView = (TextView) convertView
                    .findViewById(R.id.date_text);
            holder.contentTextView = (TextView) convertView
                    .findViewById(R.id.content_text);
            holder.contentImageView = (ImageView) convertView
                    .findViewById(R.id.content_image);
            holder.sourceView = (TextView) convertView
                    .findViewById(R.id.source_text);
            holder.forwardCountView = (TextView) convertView
                    .findViewById(R.id.forward_count_text);
            holder.commentCountView = (TextView) convertView
                    .findViewById(R.id.comment_count_text);
            // The forwarded-post views are looked up inside forward_area, so hiding that one view
            // hides the whole nested post.
            holder.forwardView = convertView.findViewById(R.id.forward_area);
            holder.forwardAvatarView = (ImageView) holder.forwardView
                    .findViewById(R.id.forward_avatar_image);
            holder.forwardNameView = (TextView) holder.forwardView
                    .findViewById(R.id.forward_name_text);
            holder.forwardDateView = (TextView) holder.forwardView
                    .findViewById(R.id.forward_date_text);
            holder.forwardContentTextView = (TextView) holder.forwardView
                    .findViewById(R.id.forward_content_text);
            holder.forwardContentImageView = (ImageView) holder.forwardView
                    .findViewById(R.id.forward_content_image);
            holder.forwardSourceView = (TextView) holder.forwardView
                    .findViewById(R.id.forward_source_text);
            holder.forwardCommentCountView = (TextView) holder.forwardView
                    .findViewById(R.id.forward_comment_count_text);
            holder.forwardForwardCountView = (TextView) holder.forwardView
                    .findViewById(R.id.forward_forward_count_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Discuss data = getItem(position);
        // Any exception from building or showing the main avatar is swallowed, so the rest of the
        // row is still bound.
        try {
            ImageUtils.displayAvatar(
                    AvatarUrlUtils.getSmallAvatarUrl(data.getUserId()),
                    holder.avatarView);
        } catch (Exception e) {
        }
        holder.nameView.setText(data.getUserName());
        holder.dateView.setText(DateUtils.getRelativeDate(data.getCreatedAt()));
        holder.contentTextView.setText(FaceUtils.replaceFace(mContext,
                data.getContent()));
        // Final so the click listener can capture it; the listener is set on every bind, so a
        // recycled row opens its current image.
        final String imageUrl = data.getImageUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            holder.contentImageView.setVisibility(View.VISIBLE);
            ImageUtils.displayWebImage(imageUrl, holder.contentImageView);
            holder.contentImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    viewBigImage(imageUrl);
                }
            });
        } else {
            // A GONE view takes no clicks, so a listener left over from an earlier bind does
            // nothing here.
            holder.contentImageView.setVisibility(View.GONE);
        }
        holder.sourceView.setText(data.getSource());
        // Both counts go through the number_format string resource with the count as its argument.
        holder.forwardCountView.setText(mContext.getResources().getString(
                R.string.number_format, data.getForwardCount()));
        holder.commentCountView.setText(mContext.getResources().getString(
                R.string.number_format, data.getCommentCount()));
        final Discuss forwardDiscuss = data.getForwardedDiscuss();
        // A forwarded post with id 0 is treated the same as having none.
        if (forwardDiscuss != null && forwardDiscuss.getId() != 0) {
            holder.forwardView.setVisibility(View.VISIBLE);
            ImageUtils.displayAvatar(
                    AvatarUrlUtils.getSmallAvatarUrl(forwardDiscuss.getUserId()),
                    holder.forwardAvatarView);
            holder.forwardNameView.setText(forwardDiscuss.getUserName());
            holder.forwardDateView.setText(DateUtils
                    .getRelativeDate(forwardDiscuss.getCreatedAt()));
            holder.forwardContentTextView.setText(FaceUtils.replaceFace(
                    mContext, forwardDiscuss.getContent()));
            final String imageUrl2 = forwardDiscuss.getImageUrl();
            if (TextUtils.isEmpty(imageUrl2)) {
                holder.forwardContentImageView.setVisibility(View.GONE);
            } else {
                holder.forwardContentImageView.setVisibility(View.VISIBLE);
                ImageUtils.displayWebImage(imageUrl2,
                        holder.forwardContentImageView);
                holder.forwardContentImageView
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                viewBigImage(imageUrl2);
                            }
                        });
            }
            holder.forwardSourceView.setText(forwardDiscuss.getSource());
            holder.forwardForwardCountView.setText(mContext.getResources()
                    .getString(R.string.number_format,
                            forwardDiscuss.getForwardCount()));
            holder.forwardCommentCountView.setText(mContext.getResources()
                    .getString(R.string.number_format,
                            forwardDiscuss.getCommentCount()));
        } else {
            // Needed because a recycled row may have shown a forward for an earlier item.
            holder.forwardView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Parses the URL into a Uri and starts the activity from the adapter's context.
     */
    private void viewBigImage(String url) {
        mContext.startActivity(BigImageActivity.getViewIntent(mContext,
                Uri.parse(url)));
    }

    /**
     * Caches one row's view references so getView skips findViewById on reuse.
     */
    private class ViewHolder {
        ImageView avatarView;

        TextView nameView;

        TextView dateView;

        TextView contentTextView;

        ImageView contentImageView;

        TextView sourceView;

        TextView forwardCountView;

        TextView commentCountView;

        View forwardView;

        ImageView forwardAvatarView;

        TextView forwardNameView;

        TextView forwardDateView;

        TextView forwardContentTextView;

        ImageView forwardContentImageView;

        TextView forwardSourceView;

        TextView forwardCommentCountView;

        TextView forwardForwardCountView;

    }
}
