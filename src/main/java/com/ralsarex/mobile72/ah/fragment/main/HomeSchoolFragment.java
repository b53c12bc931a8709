package com.ralsarex.mobile72.ah.fragment.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.AppListActivity;
import com.ralsarex.mobile72.ah.activity.FamiliarityNumEditActivity;
import com.ralsarex.mobile72.ah.activity.FavoriteListActivity;
import com.ralsarex.mobile72.ah.activity.SchoolNewsActivity;
import com.ralsarex.mobile72.ah.activity.SchoolTimeTableActivity;
import com.ralsarex.mobile72.ah.activity.SendMailActivity;
import com.ralsarex.mobile72.ah.activity.VideosActivity;
import com.ralsarex.mobile72.ah.activity.WriteSmsActivity;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.data.ListTeacherFamiliarityNumberResult;
import com.ralsarex.mobile72.ah.data.TeacherFamiliarityNumber;

import java.util.ArrayList;
import java.util.List;

/**
 * Home-school grid, the first tab of MainActivity: write a message, school news, timetable,
 * favourites, videos, apps and mail; teachers also get their familiarity numbers.
 */
public class HomeSchoolFragment extends MainBaseFragment {

	/**
	 * Row indexes into TEACHER and PARENT, so the table order must match them.
	 */
	private static final int POS_WRITE_SMS = 0;
	private static final int POS_SCHOOL_NEWS = 1;
	private static final int POS_TIME_TABLE = 2;
	private static final int POS_FAVORITE = 3;
	private static final int POS_VIDEOS = 4;
	private static final int POS_APPS = 5;
	private static final int POS_MAIL = 6;
	private static final int POS_FAMILIARITY_NUMBER = 7;

	/** Sms types of WriteSmsActivity: a teacher writes a notice, a parent to the teacher. */
	private static final int SMS_TYPE_NOTICE = 2;
	private static final int SMS_TYPE_CONTACT_TEACHER = 8;

	private static final int[][] TEACHER = { { R.string.new_sms, R.drawable.ic_send_msg },
		{ R.string.school_reporter_station, R.drawable.ic_notice },
		{ R.string.school_time_table, R.drawable.ic_homework },
		{ R.string.favorite_my, R.drawable.ic_favbox },
		{ R.string.video_list, R.drawable.ic_video_share },
		{ R.string.tech_app, R.drawable.tech_app },
		{ R.string.other_message, R.drawable.ic_sms },
		{ R.string.edit_fn, R.drawable.ic_phone },
	};

	private static final int[][] PARENT = { { R.string.new_sms, R.drawable.ic_send_msg },
		{ R.string.school_reporter_station, R.drawable.ic_notice },
		{ R.string.school_time_table, R.drawable.ic_homework },
		{ R.string.favorite_my, R.drawable.ic_favbox },
		{ R.string.video_list, R.drawable.ic_video_share },
		{ R.string.tech_app, R.drawable.tech_app },
		{ R.string.other_message, R.drawable.ic_sms },
	};

	/** True from the familiarity-number query of this grid until its answer (70). */
	private boolean mQueryingNumbers;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getAdapter().loadItems(toList(isTeacher() ? TEACHER : PARENT));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case POS_WRITE_SMS: {
			int smsType = isTeacher() ? SMS_TYPE_NOTICE : SMS_TYPE_CONTACT_TEACHER;
			startActivity(WriteSmsActivity.getNewSmsIntent(getSchoolActivity(), smsType, ""));
			break;
		}
		case POS_SCHOOL_NEWS: {
			startActivity(new Intent(getSchoolActivity(), SchoolNewsActivity.class));
			break;
		}
		case POS_TIME_TABLE: {
			startActivity(new Intent(getSchoolActivity(), SchoolTimeTableActivity.class));
			break;
		}
		case POS_FAVORITE: {
			// The favourites are kept per chat (im) user.
			startActivity(FavoriteListActivity.getIntent(getSchoolActivity(),
					String.valueOf(getAccount().getimId())));
			break;
		}
		case POS_VIDEOS: {
			startActivity(VideosActivity.getIntent(getSchoolActivity()));
			break;
		}
		case POS_APPS: {
			startActivity(new Intent(getSchoolActivity(), AppListActivity.class));
			break;
		}
		case POS_MAIL: {
			startActivity(SendMailActivity.getIntent(getSchoolActivity(), ""));
			break;
		}
		case POS_FAMILIARITY_NUMBER: {
			// The numbers come back as 70; the user then picks the one to edit.
			mQueryingNumbers = true;
			mTaskManager.QueryFamiliarityNumberRequest();
			break;
		}
		}
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		if (what == 70 && mQueryingNumbers) {
			mQueryingNumbers = false;
			if (!successed) {
				onRequestFail(data);
			} else {
				showFamiliarityNumbers(((ListTeacherFamiliarityNumberResult) data).getList());
			}
		}
	}

	/**
	 * Lists the numbers to edit and a last row to add one; a number without a phone is an empty
	 * slot, which "add" fills. With no empty slot left the list is full and "add" is refused.
	 */
	private void showFamiliarityNumbers(List<TeacherFamiliarityNumber> numbers) {
		if (numbers.isEmpty()) {
			showToast(R.string.no_data);
			return;
		}
		final List<TeacherFamiliarityNumber> filled = new ArrayList<TeacherFamiliarityNumber>();
		TeacherFamiliarityNumber empty = null;
		for (TeacherFamiliarityNumber number : numbers) {
			if (!TextUtils.isEmpty(number.getDn())) {
				filled.add(number);
			} else if (empty == null) {
				empty = number;
			}
		}
		final TeacherFamiliarityNumber emptySlot = empty;
		String[] items = new String[filled.size() + 1];
		for (int i = 0; i < filled.size(); i++) {
			items[i] = filled.get(i).getRelation() + " " + filled.get(i).getDn();
		}
		items[filled.size()] = getString(R.string.add_fn);
		new AlertDialog.Builder(getSchoolActivity()).setTitle(R.string.edit_fn)
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(getSchoolActivity(), FamiliarityNumEditActivity.class);
						if (which < filled.size()) {
							intent.setAction(FamiliarityNumEditActivity.ACTION_FAMILIARITYNUM_UPDATE);
							intent.putExtra("number", filled.get(which));
						} else if (emptySlot != null) {
							intent.setAction(FamiliarityNumEditActivity.ACTION_FAMILIARITYNUM_ADD);
							intent.putExtra("number", emptySlot);
						} else {
							showToast(R.string.teacher_familiarity_number_is_full);
							return;
						}
						startActivity(intent);
					}
				}).show();
	}
}
