package com.ralsarex.mobile72.ah.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.fragment.main.AddressBookFragment;

/**
 * The teacher's address book: hosts AddressBookFragment under the title bar.
 */
public class ContactsActivity extends SchoolActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactsactivity);
		setTitle(R.string.address_book);
		// After recreation the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.container, new AddressBookFragment(), AddressBookFragment.class.getName());
			ft.commit();
		}
	}
}
