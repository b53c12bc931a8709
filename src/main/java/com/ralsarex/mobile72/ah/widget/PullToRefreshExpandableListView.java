/*
 * Pull-to-refresh over an ExpandableListView: the base constructor calls createRefreshableView,
 * and its touch handling asks the two readiness checks whether a pull may begin.
 */
package com.ralsarex.mobile72.ah.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * Pull-to-refresh wrapper around an ExpandableListView; the adapter is set on
 * getRefreshableView().
 */
public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        ExpandableListView listView = new ExpandableListView(context, attrs);
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // An empty or adapter-less list counts as at its start, so a pull down can begin before
        // any data arrives.
        return isAbsListViewAtStart(getRefreshableView());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return isAbsListViewAtEnd(getRefreshableView());
    }
}
