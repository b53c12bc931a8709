/*
 * A swipeable first-run intro that shows a fixed list of pictures, one per page. A start button
 * appears only on the last page. Tapping it finishes the screen, and when the caller passed the
 * splash marker it first opens the topic home. The pager adapter builds each page as a plain image
 * view. The page-change listener keeps the button's visibility in step with the current page.
 */
package com.ralsarex.mobile72.ah.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.BaseActivity;
import com.ralsarex.mobile72.ah.topic.TopicActivity;

/**
 * First-run intro: the guide pictures, swiped horizontally; the start button on the last one goes
 * on to the step the caller skipped.
 */
public class GuideActivity extends BaseActivity {

    private static final String EXTRA_FROM = "from";

    /** The splash screen opens the guide instead of the topic home. */
    private static final String FROM_SPLASH = "splash";

    /**
     * The page count and the start button's position both come from this array, so adding a
     * picture here moves the button to the new last page.
     */
    private static final int[] PAGES = { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3 };

    private String mFrom;
    private View mStartButton;

    public static void start(Context context, String from) {
        Intent intent = new Intent(context, GuideActivity.class);
        intent.putExtra(EXTRA_FROM, from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);
        mFrom = getIntent().getStringExtra(EXTRA_FROM);
        mStartButton = findViewById(R.id.startBtn);
        mStartButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any caller other than the splash screen just returns to where it came from when
                // this screen finishes.
                if (FROM_SPLASH.equals(mFrom)) {
                    TopicActivity.start(GuideActivity.this, 0);
                }
                finish();
            }
        });
        ViewPager pager = (ViewPager) findViewById(R.id.ScrollLayout);
        pager.setAdapter(new GuidePagerAdapter());
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                showStartButton(position);
            }
        });
        // The pager does not report its first page through onPageSelected, so the button state is
        // set here once for page 0.
        showStartButton(0);
    }

    /**
     * The start button shows on the last page only.
     */
    private void showStartButton(int position) {
        // With three pictures, only position 2 shows the button; positions 0 and 1 hide it.
        mStartButton.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
    }

    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return PAGES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough here.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView page = new ImageView(GuideActivity.this);
            page.setScaleType(ImageView.ScaleType.FIT_XY);
            page.setImageResource(PAGES[position]);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page is a fresh image view, so a page that scrolls out of range is removed and
            // rebuilt later from the same drawable.
            container.removeView((View) object);
        }
    }
}
