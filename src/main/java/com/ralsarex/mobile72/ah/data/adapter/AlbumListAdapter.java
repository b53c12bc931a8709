/*
 * Grid adapter for albums: each cell shows the album's cover image, loaded from its URL, and its
 * name, using the album_grid_cover_item layout. add replaces the whole list. getMinId reports the
 * aid of the last album, such as 42 when the last item has aid 42, or NO_DATA (-1) when the list
 * is empty.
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
import com.ralsarex.mobile72.ah.data.Album;
import com.ralsarex.mobile72.ah.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册列表适配器
 */
public class AlbumListAdapter extends BaseAdapter {

	/** 无数据，查询影集id默认值 */
	public static final int NO_DATA = -1;

	private LayoutInflater mLayoutInflater;
	private List<Album> mAlbums = new ArrayList<Album>();

	public AlbumListAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	/** 清空列表 */
	public void clear() {
		mAlbums.clear();
		notifyDataSetChanged();
	}

	/** 添加数据 */
	public void add(List<Album> data) {
		mAlbums.clear();
		mAlbums.addAll(data);
		notifyDataSetChanged();
	}

	/** 取列表中最后一个影集的id，无数据时返回NO_DATA */
	public long getMinId() {
		return mAlbums.size() > 0 ? getItem(getCount() - 1).getAid() : NO_DATA;
	}

	@Override
	public int getCount() {
		return mAlbums.size();
	}

	@Override
	public Album getItem(int position) {
		return mAlbums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, but since no holder is stored, both child views are looked up with
		// findViewById on every call.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.album_grid_cover_item, parent, false);
		}
		Album album = getItem(position);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.album_cover_image);
		ImageUtils.displayWebImage(album.getUrl(), imageView);
		TextView nameView = (TextView) convertView.findViewById(R.id.album_name);
		nameView.setText(album.getName());
		return convertView;
	}
}
