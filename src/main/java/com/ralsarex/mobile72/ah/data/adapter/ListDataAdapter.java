/*
 * Serves a fixed array to a list widget and hands every row build to an IGetView callback. The
 * adapter itself only reports the count, the items and position-based ids.
 */
package com.ralsarex.mobile72.ah.data.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter over a fixed array whose rows are built by an IGetView.
 */
public class ListDataAdapter<T> extends BaseAdapter {

    /**
     * The array is neither copied nor replaced. Writing into the caller's array changes the rows,
     * but the widget redraws only after notifyDataSetChanged.
     */
    private T[] mData;

    private IGetView mGetView;

    /**
     * The constructor is private, so instances come from createAdapter, which infers T from the
     * array passed in.
     */
    private ListDataAdapter(T[] data, IGetView getView) {
        mData = data;
        mGetView = getView;
    }

    public static <T> ListDataAdapter<T> createAdapter(T[] data, IGetView getView) {
        return new ListDataAdapter<T>(data, getView);
    }

    @Override
    public int getCount() {
        return mData.length;
    }

    @Override
    public T getItem(int position) {
        return mData[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The callback receives only the position and the views, so it has to find the item from
        // its own data.
        return mGetView.getView(position, convertView, parent);
    }
}
