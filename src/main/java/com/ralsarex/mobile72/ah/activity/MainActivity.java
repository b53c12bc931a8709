/*
 * The logged-in home screen: a fixed user header above a pager of four fragment pages, with a row
 * of icon tabs under them. Taps on a tab move the pager to that page. A page change, whether by
 * swipe or by tap, marks that one tab as selected. The tab icon array sets the tab count, the page
 * count and the offscreen limit, and getItem's switch must follow the same order. The skin
 * background of the pager is applied again on every resume.
 */
package com.ralsarex.mobile72.ah.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.fragment.main.ClassSpaceFragment;
import com.ralsarex.mobile72.ah.fragment.main.HomeSchoolFragment;
import com.ralsarex.mobile72.ah.fragment.main.PersonalSettingFragment;
import com.ralsarex.mobile72.ah.fragment.main.StudySpaceFragment;
import com.ralsarex.mobile72.ah.fragment.main.UserInfoFragment;
import com.ralsarex.mobile72.ah.skin.SkinManager;

/**
 * The logged-in home: the user header (UserInfoFragment) above four pages, home-school, class
 * space, study space and personal settings, chosen by swiping or by the tab strip.
 */
public class MainActivity extends SchoolActivity {

    /** Tab icons, in page order. */
    private static final int[] TAB_IMAGES = { R.drawable.main_tab_home_school_interact,
            R.drawable.main_tab_class_space,
            R.drawable.main_tab_study_space,
            R.drawable.main_tab_personal_setting,
    };

    private ViewPager mPager;
    /**
     * Filled in initTabs in icon order, so index i is the tab for page i; selectTab relies on
     * that.
     */
    private View[] mTabs = new View[TAB_IMAGES.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // After a restart the fragment manager restores the header itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_user_info, new UserInfoFragment()).commit();
        }
        initTabs();
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(new MainPagerAdapter());
        // Every page is kept, so none is built again while switching tabs.
        mPager.setOffscreenPageLimit(TAB_IMAGES.length - 1);
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // onPageSelected is not called for the first page, so page 0's tab is marked here.
        selectTab(0);
    }

    private void initTabs() {
        LinearLayout tabBar = (LinearLayout) findViewById(R.id.tab_pager);
        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < TAB_IMAGES.length; i++) {
            // Inflated with the bar as parent but not attached, so the layout params below apply
            // when it is added.
            View tab = inflater.inflate(R.layout.main_tab_indicator, tabBar, false);
            ((ImageView) tab.findViewById(R.id.tab_image)).setImageResource(TAB_IMAGES[i]);
            // The loop variable is copied into a final local so each click listener keeps its own
            // page index.
            final int position = i;
            tab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            // A zero width with weight 1 gives every tab an equal share of the bar's width.
            tabBar.addView(tab, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            mTabs[i] = tab;
        }
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabs.length; i++) {
            // Exactly one tab ends up selected; every other tab is cleared, so a previous
            // selection never lingers.
            mTabs[i].setSelected(i == position);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not once in onCreate, so the background is set again each time the
        // screen comes back to the front.
        SkinManager.SetBackground(this, R.id.pager);
    }

    private class MainPagerAdapter extends FragmentPagerAdapter {

        public MainPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the fragment for a position is not already
            // in the manager; positions follow the tab icon order.
            switch (position) {
                case 0:
                    return new HomeSchoolFragment();
                case 1:
                    return new ClassSpaceFragment();
                case 2:
                    return new StudySpaceFragment();
                // Position 3, the last tab, falls through to here.
                default:
                    return new PersonalSettingFragment();
            }
        }

        @Override
        public int getCount() {
            // Tied to the icon array so the number of pages and the number of tabs can never
            // differ.
            return TAB_IMAGES.length;
        }
    }
}
