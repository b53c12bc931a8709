/*
 * Contract for building or recycling the view of a list position, with the same signature as an
 * adapter's getView.
 */
package com.ralsarex.mobile72.ah.data.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface IGetView {
    public View getView(int position, View convertView, ViewGroup parent);
}
