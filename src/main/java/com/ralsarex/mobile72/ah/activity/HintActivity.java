/*
 * Shows a swipeable ViewPager of four hint pages whose background images depend on isTeacher().
 * Teachers get pages for home-school, job, class space and study space. Parents get home-school,
 * contacts, class space and study space. Each page is inflated from its own item layout and placed
 * in a ViewPagerAdapter, and the activity listens for page changes.
 */
package com.ralsarex.mobile72.ah.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.data.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class HintActivity extends SchoolActivity implements ViewPager.OnPageChangeListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hint);
		// This must follow setContentView, because initViews looks up the viewpager in the hint
		// layout.
		initViews();
	}
	
	
	 /**
     * 初始化ViewPager
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(this);
         
        viewsLst = new ArrayList<View>();
        
        // Only the second page differs in layout between the roles; on the other three pages only
        // the background differs.
        if (isTeacher()) {
			View v1 = inflater.inflate(R.layout.hint_item_home, null);
			v1.setBackgroundResource(R.drawable.teacher_home_school);
			viewsLst.add(v1);

			View v2 = inflater.inflate(R.layout.hint_item_job, null);
			v2.setBackgroundResource(R.drawable.teacher_job);
			viewsLst.add(v2);

			View v3 = inflater.inflate(R.layout.hint_item_class, null);
			v3.setBackgroundResource(R.drawable.teacher_classspace);
			viewsLst.add(v3);
			
			View v4 = inflater.inflate(R.layout.hint_item_study, null);
			v4.setBackgroundResource(R.drawable.teacher_studyspace);
			viewsLst.add(v4);
			
		} else {
			View v1 = inflater.inflate(R.layout.hint_item_home, null);
			v1.setBackgroundResource(R.drawable.parent_home_school);
			viewsLst.add(v1);
			
			View v2 = inflater.inflate(R.layout.hint_item_address, null);
			v2.setBackgroundResource(R.drawable.parent_contacts);
			viewsLst.add(v2);
			
			View v3 = inflater.inflate(R.layout.hint_item_class, null);
			v3.setBackgroundResource(R.drawable.parent_classspace);
			viewsLst.add(v3);
			
			View v4 = inflater.inflate(R.layout.hint_item_study, null);
			v4.setBackgroundResource(R.drawable.parent_studyspace);
			viewsLst.add(v4);
		}
         
        // The adapter gets the pages in insertion order, so the swipe order matches the order of
        // the add calls above.
        vpAdapter = new ViewPagerAdapter(viewsLst,this);
         
        vp = (ViewPager) findViewById(R.id.viewpager);
        vp.setAdapter(vpAdapter);
        vp.setOnPageChangeListener(this);
    }
 
	private List<View> viewsLst;
	private ViewPager vp;
	private ViewPagerAdapter vpAdapter;
    /**
     * 当前页面
     */
    private int currentIndex;

	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}


	@Override
	public void onPageSelected(int position) {
		
	}
}
