package com.ralsarex.mobile72.ah.topic;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter of the topic screens over a list of T. The list handed in is used as it is (not
 * copied), so subclasses and the caller see the same mObjects; null starts an empty list.
 * Subclasses write getView with mInflater.
 */
public abstract class ArrayAdapter<T> extends BaseAdapter {

    protected List<T> mObjects;

    protected LayoutInflater mInflater;

    public ArrayAdapter(Context context, List<T> objects) {
        mInflater = LayoutInflater.from(context);
        mObjects = objects != null ? objects : new ArrayList<T>();
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public T getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void clear() {
        mObjects.clear();
    }

    public void addAll(List<T> objects) {
        mObjects.addAll(objects);
    }
}
