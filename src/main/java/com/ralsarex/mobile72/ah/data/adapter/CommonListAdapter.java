/*
 * Narrows AbstractStreamAdapter to one shared row layout, base_listview_item, with a fixed holder
 * of eight views, so subclasses only implement bindView for their item type. It also stores an
 * optional comment-count click listener that subclasses can reach in bindView through the
 * protected field.
 */
package com.ralsarex.mobile72.ah.data.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;

public abstract class CommonListAdapter<T> extends AbstractStreamAdapter<T, CommonListAdapter.CommonViewHolder> {

	public CommonListAdapter(Activity ctx) {
		super(ctx);
	}

	public interface onCommentCountClickListener<T> {
		void onClick(T obj);
	}
	
	/**
	 * Null until set, so subclasses must check it before calling onClick.
	 */
	protected onCommentCountClickListener<T> mOnCommentCountClickListener;
	
	public onCommentCountClickListener<T> getOnCommentCountClickListener() {
		return mOnCommentCountClickListener;
	}

	public void setOnCommentCountClickListener(onCommentCountClickListener<T> listener) {
		this.mOnCommentCountClickListener = listener;
	}

	/**
	 * 本视图适配器适用的布局，用于通用数据结构的列表显示
	 */
	@Override
	public int getItemLayoutId() {
		return R.layout.base_listview_item;
	}

	/**
	 * findViewById returns null when the layout lacks an id, so any of these fields can be null if
	 * base_listview_item has no matching view.
	 */
	public static class CommonViewHolder {
		public ImageView profileView;
		public TextView prefixView;// 身份
		public TextView titleView;// 名字
		public TextView dateView;
		public TextView contentView;
		public TextView commentCountView;
		public TextView shareCountView;
		public TextView replyIcon;
	}

	@Override
	public CommonViewHolder createHolder(View view) {
		CommonViewHolder holder = new CommonViewHolder();

		holder.profileView = (ImageView) view.findViewById(R.id.profile_image);
		holder.prefixView = (TextView) view.findViewById(R.id.prefix_text);
		holder.titleView = (TextView) view.findViewById(R.id.title_text);
		holder.dateView = (TextView) view.findViewById(R.id.date_text);
		holder.contentView = (TextView) view.findViewById(R.id.content_text);
		holder.commentCountView = (TextView) view.findViewById(R.id.comment_count);
		holder.shareCountView = (TextView) view.findViewById(R.id.share_count);
		holder.replyIcon = (TextView) view.findViewById(R.id.reply_icon);
		
		return holder;
	}

}
