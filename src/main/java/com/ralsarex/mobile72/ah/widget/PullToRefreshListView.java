/*
 * Pull-to-refresh over a ListView: the base asks createRefreshableView for the list once while
 * constructing, consults the readiness checks on each move before a drag starts, and the setters
 * forward to the inner list.
 */
package com.ralsarex.mobile72.ah.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh wrapper around a ListView.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // A partly scrolled first row, with its top above the padding, blocks a pull down.
        return isAbsListViewAtStart(getRefreshableView());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return isAbsListViewAtEnd(getRefreshableView());
    }

    public void setAdapter(ListAdapter adapter) {
        // The adapter goes on the inner list; the wrapper itself holds none.
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
