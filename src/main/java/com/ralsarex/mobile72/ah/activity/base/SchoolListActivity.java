package com.ralsarex.mobile72.ah.activity.base;

import android.view.View;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.widget.PullToRefreshListView;

/**
 * A screen with a pull-to-refresh list, an empty text and a progress container (the ids of
 * base_pull_load_list_layout). The views are bound as soon as the content is set, so a subclass
 * uses mList right after setContentView.
 */
public class SchoolListActivity extends SchoolActivity {

    protected PullToRefreshListView mList;
    protected TextView mEmpty;
    protected View mProgressBar;

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        mList = (PullToRefreshListView) findViewById(R.id.base_pull_list);
        mEmpty = (TextView) findViewById(android.R.id.empty);
        mProgressBar = findViewById(R.id.progress_container);
    }

    public void setEmpty(int resId) {
        mEmpty.setText(resId);
    }

    public void showProgressBar(boolean show) {
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showEmpty(boolean show) {
        mEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
