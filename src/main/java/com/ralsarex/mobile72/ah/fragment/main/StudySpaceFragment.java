/*
 * Builds the study-space grid. Students get all nine ITEMS cells and teachers the seven
 * TEACHER_ITEMS cells, chosen once in onActivityCreated by isTeacher. A tap on positions 0 to 4
 * opens ResourceMainActivity with that same index. Local disk opens a file browser at the download
 * workspace, and the remaining positions start the auditorium, grow-up and free-book screens.
 */
package com.ralsarex.mobile72.ah.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.AuditoriumActivity;
import com.ralsarex.mobile72.ah.activity.FreeBooksListActivity;
import com.ralsarex.mobile72.ah.activity.GrowListActivity;
import com.ralsarex.mobile72.ah.activity.ResourceMainActivity;
import com.ralsarex.mobile72.ah.widget.FileDialog;

public class StudySpaceFragment extends MainBaseFragment {
	
	/**
	 * These are grid positions and must match the row order of ITEMS and TEACHER_ITEMS.
	 */
	private static final int QUESTION_BANK = 0;
	private static final int WEEK_PRACTICE = 1;
	private static final int DAY_PRACTICE = 2;
	private static final int AUTO_LEARN = 3;
	private static final int SELECTION_TEST = 4;
	private static final int LOCAL_DISK = 5;
	private static final int AUDITORIUM = 6;
	private static final int GROW_UP = 7;
	/**
	 * Position 8 exists only in the student list, so teachers can never reach this case.
	 */
	private final static int FREE_BOOK = 8;
	
	private final static int[][] ITEMS = {
		{R.string.question_bank, R.drawable.ic_question_bank},
		{R.string.week_practice, R.drawable.ic_week_practice},
		{R.string.day_practice, R.drawable.ic_day_practice},
		{R.string.auto_learn, R.drawable.ic_auto_learn},
		{R.string.selection_test, R.drawable.ic_selection_test},
		{R.string.local_disk, R.drawable.local_disk},
		{R.string.auditorium, R.drawable.ic_auditorium},
		{R.string.grow_up, R.drawable.ic_grow_up},
		{R.string.freebook, R.drawable.ic_freebook}
	};
	/**
	 * The teacher list is ITEMS without the grow-up and free-book rows. Positions 0 to 6 are the
	 * same in both, so one switch serves both lists.
	 */
	private final static int[][] TEACHER_ITEMS = {
		{R.string.question_bank, R.drawable.ic_question_bank},
		{R.string.week_practice, R.drawable.ic_week_practice},
		{R.string.day_practice, R.drawable.ic_day_practice},
		{R.string.auto_learn, R.drawable.ic_auto_learn},
		{R.string.selection_test, R.drawable.ic_selection_test},
		{R.string.local_disk, R.drawable.local_disk},
		{R.string.auditorium, R.drawable.ic_auditorium},
	};

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The role is checked only here, so a role change shows only after the fragment is
		// recreated.
		if(isTeacher()){
			getAdapter().loadItems(MainBaseFragment.toList(TEACHER_ITEMS));
		}else{
			getAdapter().loadItems(MainBaseFragment.toList(ITEMS));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch(position) {
		case FREE_BOOK:
			startActivity(new Intent(getSchoolActivity(), FreeBooksListActivity.class));
			break;
		case QUESTION_BANK:
			Log.i("******************","QUESTION_BANK click");
			// The index passed matches the clicked position, so the first five grid cells map
			// one-to-one onto indexes 0 to 4.
			startActivity(ResourceMainActivity.getIntent(getSchoolActivity(), 0));
			break;
		case WEEK_PRACTICE:
			Log.i("******************","WEEK_PRACTICE click");
			startActivity(ResourceMainActivity.getIntent(getSchoolActivity(), 1));
			break;
		case DAY_PRACTICE:
			Log.i("******************","DAY_PRACTICE click");
			startActivity(ResourceMainActivity.getIntent(getSchoolActivity(), 2));
			break;
		case AUTO_LEARN:
			Log.i("******************","AUTO_LEARN click");
			startActivity(ResourceMainActivity.getIntent(getSchoolActivity(), 3));
			break;
		case SELECTION_TEST:
			Log.i("******************","SELECTION_TEST click");
			startActivity(ResourceMainActivity.getIntent(getSchoolActivity(), 4));
			break;
		case LOCAL_DISK:
			// FileDialog receives the absolute path of the workspace download directory as its
			// start folder, a flag to open files, and the Default style.
			Intent intent = new Intent(getSchoolActivity(), FileDialog.class);
			intent.putExtra("START_PATH", mSchoolApp.getWorkspaceDownload().getAbsolutePath());
			intent.putExtra("OPEN", true);
			intent.putExtra("theme", R.style.Default);
			startActivity(intent);
			break;
		case AUDITORIUM:  //学生会堂 和 教师会堂
			AuditoriumActivity.start(getActivity());
			break;
		case GROW_UP:  //成长记录（教师没有）
			// Position 7 exists only in the student list, and this check keeps teachers off the
			// grow-up screen in any case.
			if(!isTeacher()){
				GrowListActivity.start(getActivity());				
			}
			break;
	}
	}

}
