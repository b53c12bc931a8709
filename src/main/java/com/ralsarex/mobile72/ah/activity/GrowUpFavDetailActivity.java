/*
 * Shows one saved MMSInfo, passed in the intent by start(), in a CommonUIFragment inside
 * R.id.container. It passes from_action 1 where GrowDetailActivity passes 0. With no MMSInfo in
 * the intent, the container stays empty.
 */
package com.ralsarex.mobile72.ah.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.data.MMSInfo;
import com.ralsarex.mobile72.ah.fragment.main.CommonUIFragment;

/**
 * 收藏详情
 *
 */
public class GrowUpFavDetailActivity extends SchoolActivity {
	
	private MMSInfo ms;
	private static final String MMSInfo_OBJECT = "mmsinfo_object";
	public static final String ARGUMENTS_NAME = "args";
	
	public static void start(Context context, MMSInfo ms){
		Intent intent = new Intent();
		intent.setClass(context, GrowUpFavDetailActivity.class);
		intent.putExtra(MMSInfo_OBJECT, ms);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.growup_favdetail);
		((TextView) findViewById(R.id.title)).setText("无忧彩信收藏");
		findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ms = (MMSInfo) getIntent().getSerializableExtra(MMSInfo_OBJECT);
		// When savedInstanceState is set, the fragment manager restores the fragment it already
		// had, so it is only added on a first launch.
		if (ms != null && savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.container, getCommonUIFragment(), CommonUIFragment.class.getName());
			ft.commit();
		}
	}
	/**
	 * Reuses a fragment already registered under the class-name tag and otherwise creates one,
	 * then gives it the item under ARGUMENTS_NAME with from_action 1.
	 */
	private CommonUIFragment getCommonUIFragment(){
		CommonUIFragment uiFragment = (CommonUIFragment) getSupportFragmentManager().findFragmentByTag(CommonUIFragment.class.getName());
		if (uiFragment == null){
			uiFragment = CommonUIFragment.newInstance();
		}
		Bundle b = new Bundle();
		b.putSerializable(ARGUMENTS_NAME, ms);
		b.putInt("from_action", 1);
		uiFragment.setArguments(b);
		return uiFragment;
	}
}
