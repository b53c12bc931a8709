/*
 * Base list adapter that owns the data list and view recycling, while subclasses supply the row
 * layout, build a view holder for it and bind one item into that holder. getView inflates a row
 * only when no recycled view is offered, stores the holder in the view's tag and reuses it on
 * later calls. addNew replaces the data and addMore appends to it; both, like clear, call
 * notifyDataSetChanged so the list redraws.
 */
package com.ralsarex.mobile72.ah.data.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 你可以使用该类作为适配器显示你的流形式 使用该类将大大提高你代码的复用性。
 * 
 * 使用步骤如下
 * <ul>
 * <li>1、实现{@link #getItemLayoutId()}，返回你的item视图id，对应res/layout里的布局</li>
 * <li>2、实现{@link #createHolder(View)}，将你的item内的子控件封装到ViewHolder里面</li>
 * <li>3、实现{@link #bindView(int, Object, Object)}，当列表需要显示一条item时会调用这个方法</li>
 * <li>4、调用{@link #addNew(List)}或{@link #addMore(List)}，列表中增加一个由泛型指定的数据列表</li>
 * </ul>
 * 
 * 
 * @param <T>
 *            表示你的列表元素的数据类型
 * @param <H>
 *            表示与你的listview_item布局对应的ViewHolder类型
 */
public abstract class AbstractStreamAdapter<T, H> extends BaseAdapter {
	protected Activity mCtx;

	private LayoutInflater mLayoutInflater;

	protected OnUserProfileImageClick mUserImageClkListener;

	/**
	 * Backing list for getCount, getItem and getView; it is private with no getter, so changes go
	 * only through clear, addNew or addMore.
	 */
	private List<T> mData = new ArrayList<T>();

	public AbstractStreamAdapter(Activity ctx) {
		mCtx = ctx;
		mLayoutInflater = mCtx.getLayoutInflater();
	}

	/**
	 * 清空列表
	 */
	public void clear() {
		mData.clear();
		notifyDataSetChanged();
	}

	/**
	 * 增加一个新的列表数据。 会清空mdata，再添加新的数据
	 */
	public void addNew(List<T> data) {
		// Clearing first makes this a full replacement; a null data list throws
		// NullPointerException from addAll after the old items are already gone.
		mData.clear();
		mData.addAll(data);
		notifyDataSetChanged();
	}

	/**
	 * 增加更多列表数据。 只是将data添加到mdata中
	 */
	public void addMore(List<T> data) {
		mData.addAll(data);
		notifyDataSetChanged();
	}

	/**
	 * 设置头像点击监听
	 */
	public void setOnUserImageClickListener(OnUserProfileImageClick l) {
		mUserImageClkListener = l;
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int i) {
		return mData.get(i);
	}

	/**
	 * Ids are positions, so an id names a row slot, not an item, and refers to a different item
	 * after addNew.
	 */
	public long getItemId(int i) {
		return i;
	}

	@Override
	public boolean isEmpty() {
		return (getCount() == 0);
	}

	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {
		View retval = null;
		H holder = null;

		if (convertView == null) {
			// attachToRoot is false so the parent supplies layout params while the list view
			// itself adds the row.
			retval = mLayoutInflater.inflate(getItemLayoutId(), parent, false);
			holder = createHolder(retval);
			retval.setTag(holder);
		} else {
			retval = convertView;
			// The unchecked cast relies on every recycled view having been inflated above with its
			// holder set as tag.
			holder = (H) retval.getTag();
		}

		bindView(position, holder, mData.get(position));
		return retval;
	}

	/**
	 * 子类返回自己的响应item对应的布局id
	 */
	public abstract int getItemLayoutId();

	/**
	 * 子类执行自己的创建ViewHolder过程
	 */
	public abstract H createHolder(View convertView);

	/**
	 * 子类适配数据到ViewHolder视图
	 * 
	 * @param pos
	 *            列表位置
	 * @param holder
	 *            对应的ViewHolder
	 * @param obj
	 *            需要显示的数据
	 */
	public abstract void bindView(int pos, H holder, T obj);
}
