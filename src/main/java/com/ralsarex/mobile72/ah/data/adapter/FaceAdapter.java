/*
 * Feeds a grid of face images. The face names and resource ids are copied out of FaceUtils.faces()
 * once per adapter, and position i pairs the i-th name with the i-th image.
 */
package com.ralsarex.mobile72.ah.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.utils.FaceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The face panel (layout face_grid_item): every face of FaceUtils, by name; an item is the name
 * that goes between the brackets of a face token.
 */
public class FaceAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * The two lists are built from the keySet and the values of the map that faces() returns. They
     * line up by index only if both calls give the same iteration order, so that mNames.get(i) and
     * mResIds.get(i) belong to one face.
     */
    private final List<String> mNames = new ArrayList<String>(FaceUtils.faces().keySet());
    private final List<Integer> mResIds = new ArrayList<Integer>(FaceUtils.faces().values());

    public FaceAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mNames.size();
    }

    @Override
    public String getItem(int position) {
        return mNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled view is reused as it is. The image is set on every call, so a reused cell
            // never keeps the previous face.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.face_grid_item, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.face_image)).setImageResource(mResIds.get(position));
        return convertView;
    }
}
