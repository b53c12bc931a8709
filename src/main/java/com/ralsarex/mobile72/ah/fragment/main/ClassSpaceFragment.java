/*
 * Fills the class-space grid according to the user's role and starts one activity for each tapped
 * cell. Teachers get four cells and parents get three, with the first three in the same order in
 * both arrays. The POS constants index into that shared order.
 */
package com.ralsarex.mobile72.ah.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.AlbumActivity;
import com.ralsarex.mobile72.ah.activity.ChatsActivity;
import com.ralsarex.mobile72.ah.activity.ContactsActivity;
import com.ralsarex.mobile72.ah.activity.DiscussAreaActivity;

import java.util.List;

public class ClassSpaceFragment extends MainBaseFragment {

	private static final int POS_DISCUSS_AREA = 0;
	private static final int POS_CHAT = 1;
	private static final int POS_ALBUM = 2;
	private static final int POS_CONTACTS = 3;
	private static final int POS_P2PDIAL = 4;
	
	private static final int[][] TEACHER = { { R.string.discuss_area, R.drawable.ic_discuss_area },
								{ R.string.real_time_chat, R.drawable.ic_chat },
								{ R.string.album, R.drawable.ic_album },
								{ R.string.address_book, R.drawable.ic_contacts },
					};
	
	private static final int[][] PARENT = { { R.string.discuss_area, R.drawable.ic_discuss_area },
		{ R.string.real_time_chat, R.drawable.ic_chat },
		{ R.string.album, R.drawable.ic_album },
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When the user is neither teacher nor parent, itemList stays null and that null is passed
		// to loadItems.
		List<MainGridItem> itemList=null;
		if (isTeacher()) {
			itemList = toList(TEACHER);
		} else if (isParent()){
			itemList = toList(PARENT);
		}
		getAdapter().loadItems(itemList);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// position is the grid index, so the case values depend on the row order of TEACHER and
		// PARENT. A parent's grid has no position 3.
		switch (position) {
		case POS_DISCUSS_AREA: {
			startActivity(new Intent(getSchoolActivity(), DiscussAreaActivity.class));
			break;
		}
		case POS_CHAT: {
			startActivity(new Intent(getSchoolActivity(), ChatsActivity.class));
			break;
		}
		case POS_ALBUM: {
			startActivity(new Intent(getSchoolActivity(), AlbumActivity.class));
			break;
		}
		case POS_CONTACTS: {
			startActivity(new Intent(getSchoolActivity(), ContactsActivity.class));
			break;
		}
		}
	}
	
}
