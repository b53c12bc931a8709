/*
 * Pages the first-login tour over a fixed list of views. instantiateItem adds a page's view to the
 * container and returns that view as the page key, which isViewFromObject matches by identity, and
 * destroyItem removes it again. The pager never creates views, so every page in the list is built
 * beforehand.
 */
package com.ralsarex.mobile72.ah.data.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ralsarex.mobile72.ah.activity.MainActivity;

import java.util.List;

/**
 * Pages of the first-login tour, one view each. A tap on the last page ends the tour: it opens
 * MainActivity and finishes the tour activity.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private List<View> mViews;

    private Activity mActivity;

    public ViewPagerAdapter(List<View> views, Activity activity) {
        mViews = views;
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key is compared by identity. This works only because instantiateItem returns the
        // view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        container.addView(view, 0);
        // Only the last page gets a click listener. The check runs each time the page is
        // instantiated, so a page destroyed and re-added gets the listener again.
        if (position == mViews.size() - 1) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.startActivity(new Intent(mActivity, MainActivity.class));
                    // finish takes the tour off the back stack, so pressing Back in MainActivity
                    // does not return to it.
                    mActivity.finish();
                }
            });
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is looked up by position rather than taken from object. Both are the same view,
        // because instantiateItem returned the view as the key.
        container.removeView(mViews.get(position));
    }
}
