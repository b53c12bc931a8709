/*
 * Shows a list of SMS contacts, with one row per distinct name and buttons to send a text or dial.
 * When the activity is created, it requests a remote sync if the account has never synced;
 * otherwise it reads the cached groups from the local data source. Pulling down also requests a
 * sync. A successful sync result arrives through onUpdate with code 11 and is written to local
 * storage by SaveTask. After a successful save, LoadTask reloads from storage, so the list is
 * always filled from the local copy. mContacts is the list the adapter renders, and it is only
 * replaced on the main thread.
 */
package com.ralsarex.mobile72.ah.fragment.main;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.data.ListSmsContact;
import com.ralsarex.mobile72.ah.data.SmsContact;
import com.ralsarex.mobile72.ah.data.SmsContactGroup;
import com.ralsarex.mobile72.ah.fragment.SchoolListFragment;
import com.ralsarex.mobile72.ah.utils.AvatarUrlUtils;
import com.ralsarex.mobile72.ah.utils.ImageUtils;
import com.ralsarex.mobile72.ah.utils.UIUtilities;
import com.ralsarex.mobile72.ah.widget.PullToRefreshBase;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddressBookFragment extends SchoolListFragment {
	
	private List<SmsContact> mContacts = new ArrayList<SmsContact>();
	private ItemsAdapter mAdapter;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is created before load() because LoadTask's onPostExecute calls
		// notifyDataSetChanged on it.
		mList.setOnRefreshListener(mOnRefreshListener);
		mAdapter = new ItemsAdapter();
		mList.setAdapter(mAdapter);
		load();
	}
	
	private PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			syncContact();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			
		}
		
	};
	
	private void load() {
		if (!isEverSynced()) {
			syncContact();
		} else {
			loadLocal();
		}
	}
	
	private void loadLocal() {
		new LoadTask().execute();
	}
	
	private boolean isEverSynced() {
		// A stored last-sync time of 0 means this account has never synced contacts.
		return getAccount().getLastSyncHomeSmsContact() != 0;
	}
	
	private void syncContact() {
		// The request runs asynchronously; its outcome comes back through onUpdate with code 11.
		getTaskManager().getSmsContact(2, 0, 0L);
	}
	
	private void saveToLocal(List<SmsContactGroup> groups) {
		new SaveTask(groups).execute();
	}

	@Override
	public void onUpdate(int what, BaseData data, boolean successed) {
		// Other update codes are ignored; for code 11 the refresh indicator is stopped whether or
		// not the request succeeded.
		if( what == 11 ) {
			mList.onRefreshComplete();
			if( !successed ) {
				onRequestFail(data);
			} else {
				onSyncSucceeded(data);
			}
		}
	}
	
	private void onSyncSucceeded(BaseData data) {
		// Code 11 is assumed to always carry a ListSmsContact.
		ListSmsContact result = (ListSmsContact) data;
		saveToLocal(result.getSmsContact());
		// A nonzero sync time makes later calls to load() read local storage instead of syncing
		// again.
		getDataSource().updateAccountSyncHSContactTime(getAccountName(), System.currentTimeMillis());
		getAccountManager().sync(false);
	}

    public List<SmsContact> toSmsContact(List<SmsContactGroup> result) {
		// Deduplicates by name across all groups, in group order, keeping only the first contact
		// with each name. For example, groups {Li, Wang} and {Li, Zhao} give [Li from the first
		// group, Wang, Zhao]. The map only serves as a set of seen names.
		List<SmsContact> list = new ArrayList<SmsContact>();
		HashMap<String, String> hashmap = new HashMap<String, String>();
		for (int i = 0; i < result.size(); i++) {
			List<SmsContact> smslist = result.get(i).getContact();
			for (int j = 0; j < smslist.size(); j++) {
				SmsContact sms = smslist.get(j);
				if (!hashmap.containsKey(sms.getName())) {
					hashmap.put(sms.getName(), sms.getName());
					list.add(sms);
				}
			}
		}
		return list;
	}
	
	private class LoadTask extends AsyncTask<Void, Void, List<SmsContactGroup>> {

		@Override
		protected List<SmsContactGroup> doInBackground(Void... params) {
			// Runs off the main thread; the result is applied in onPostExecute on the main thread.
			return getDataSource().getHomeSmsContactGroups(getAccountName(), false, true);
		}

		@Override
		protected void onPostExecute(List<SmsContactGroup> result) {
			// The list is cleared and refilled on the main thread, so the adapter never sees a
			// partly filled list.
			mContacts.clear();
			mContacts.addAll(toSmsContact(result));
			mAdapter.notifyDataSetChanged();
		}
		
	}
	
	private class ItemsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mContacts.size();
		}

		@Override
		public SmsContact getItem(int position) {
			return mContacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.address_book_contact_item, parent, false);
			}
			final SmsContact contact = getItem(position);
			TextView name = (TextView)convertView.findViewById(R.id.sms_contact_name);
			name.setText(contact.getName());
			TextView type = (TextView)convertView.findViewById(R.id.sms_contact_type);
			// A user type of 1 shows as teacher, and any other value shows as parent.
			type.setText(contact.getUser_type() == 1 ? R.string.teacher : R.string.parent);
			ImageButton writeSmsBtn = (ImageButton)convertView.findViewById(R.id.write_sms_btn);
			ImageButton callPhoneBtn = (ImageButton)convertView.findViewById(R.id.call_photo_btn);
			//家长的手机号没有公开时，将短信和拨号两个按钮隐藏起来
			if( contact.getUser_type() == 3 && contact.getIs_public() == 0 ) {
				writeSmsBtn.setVisibility(View.GONE);
				callPhoneBtn.setVisibility(View.GONE);
			} else {
				// Visibility is reset explicitly because a recycled row may have been hidden for
				// an earlier, non-public parent.
				writeSmsBtn.setVisibility(View.VISIBLE);
				callPhoneBtn.setVisibility(View.VISIBLE);
			}
			Log.w("AddressBookFragment", "name= " + contact.getName() + "  type= " + contact.getUser_type() + "  public= " + contact.getIs_public());
			ImageView avatarView = (ImageView)convertView.findViewById(R.id.sms_contact_avatar);
        	String avatarUrl = AvatarUrlUtils.getSmallAvatarUrl(contact.getId());
        	try {
        		ImageUtils.displayAvatar(avatarUrl, avatarView);
        		throw new FileNotFoundException();//总是抛出，按钮的点击事件在catch中设置
        	} catch (FileNotFoundException e) {
        		// The number is captured on each bind, so a recycled row's listeners are replaced
        		// with the current contact's number.
        		final String phoneNumber = contact.getTelphone();
        		writeSmsBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// An empty number or the literal text "null" counts as no number and shows
						// a toast instead.
						if (TextUtils.isEmpty(phoneNumber) || "null".equals(phoneNumber)) {
							UIUtilities.showToast(getSchoolActivity(), R.string.no_phone_number);
							return;
						}
						// ACTION_SENDTO with an smsto: URI opens an SMS composer addressed to this
						// number.
						Uri uri = Uri.parse("smsto:" + phoneNumber);  
						Intent intent = new Intent(Intent.ACTION_SENDTO, uri);  
						startActivity(intent);
					}
				});
        		callPhoneBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (TextUtils.isEmpty(phoneNumber) || "null".equals(phoneNumber)) {
							UIUtilities.showToast(getSchoolActivity(), R.string.no_phone_number);
							return;
						}
						Uri uri = Uri.parse("tel:" + phoneNumber);
						// ACTION_DIAL opens the dialer with the number filled in without placing
						// the call.
						Intent intent = new Intent(Intent.ACTION_DIAL, uri);
						startActivity(intent);
					}
				});
        	}
			return convertView;
		}
		
	}
	
	private class SaveTask extends AsyncTask<Void, Void, Boolean> {
		
		private List<SmsContactGroup> mGroupList;
		
		public SaveTask(List<SmsContactGroup> groups) {
			mGroupList = groups;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The insert's boolean result decides whether the list is reloaded.
			return getDataSource().insertHomeSmsContact(getAccountName(), mGroupList);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// If the insert fails, the list keeps its previous contents.
			if (result) {
				loadLocal();
			}
		}
		
	}

}
