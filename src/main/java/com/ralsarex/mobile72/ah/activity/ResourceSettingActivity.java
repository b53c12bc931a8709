/*
 * Lets the user pick a grade and version in an expandable list, with ResourceSettingListAdapter
 * supplying the data and all four list listeners for the current account. The title's left button
 * closes the screen only once a grade and a non-empty version are stored; otherwise it shows a
 * toast asking for both.
 */
package com.ralsarex.mobile72.ah.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.data.ResourceConditionClass;
import com.ralsarex.mobile72.ah.data.adapter.ResourceSettingListAdapter;
import com.ralsarex.mobile72.ah.utils.UIUtilities;

public class ResourceSettingActivity extends SchoolActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resource_setting);
		setTitle(R.string.setting);
		ExpandableListView expandableListView = (ExpandableListView) findViewById(R.id.res_setting_list);
		// The adapter gets the list view itself along with the data source and account name, and
		// the same instance then serves as the source of every listener below.
		ResourceSettingListAdapter adapter = new ResourceSettingListAdapter(
				this, getDataSource(), getAccountName(),expandableListView);
		expandableListView.setAdapter(adapter);
		expandableListView
				.setOnGroupCollapseListener(adapter.onGroupCollapseListener);
		expandableListView
				.setOnGroupExpandListener(adapter.onGroupExpandListener);
		expandableListView
				.setOnChildClickListener(adapter.onChildClickListener);
		expandableListView
		.setOnGroupClickListener(adapter.onGroupClickListener);
		View leftBtn = onCreateLeftView();
		leftBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ResourceConditionClass mResourceConditionClass = getDataSource().getResourceConditionClass(getAccountName());
				// Uses the same completeness test that ResourceMainActivity applies before
				// redirecting here, so a screen closed through this button passes that check on
				// return.
				if(mResourceConditionClass == null || 
						Integer.parseInt(mResourceConditionClass.getSelectedGrade())==-1 ||
						mResourceConditionClass.getSelectedVersion()==null||
						"".equals(mResourceConditionClass.getSelectedVersion())){
					UIUtilities.showToast(ResourceSettingActivity.this, "请设置年级和版本");
				}else{
					finish();
				}
				
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The Back key keeps the title button's rule, so the section is never left without both.
		findViewById(R.id.title_btn_left).performClick();
	}
	
}
