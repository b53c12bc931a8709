/*
 * Supplies a flat list of LocalSmsMeta rows to a ListView, each row showing a name, a timestamp
 * and the content. Rows come from add, which replaces or appends, or from addSearchData, which
 * turns Sms results into LocalSmsMeta first. Every path that changes mData calls
 * notifyDataSetChanged. getLastSmsId gives the id of the final row.
 */
package com.ralsarex.mobile72.ah.data.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.data.LocalSmsMeta;
import com.ralsarex.mobile72.ah.data.Sms;

import java.util.ArrayList;
import java.util.List;

public class SmsListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<LocalSmsMeta> mData = new ArrayList<LocalSmsMeta>();

	public SmsListAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	/**
	 * When append is true, existing rows stay, so 20 rows plus 10 gives 30; when it is false, the
	 * list is replaced.
	 */
	public void add(List<LocalSmsMeta> data, boolean append) {
		if (!append) {
			mData.clear();
		}
		mData.addAll(data);

		this.notifyDataSetChanged();
	}

	/**
	 * Behaves the same as add(data, false).
	 */
	public void add(List<LocalSmsMeta> data) {
		mData.clear();
		mData.addAll(data);

		this.notifyDataSetChanged();
	}
	/**
	 * A null list clears the rows. Otherwise each Sms has eight fields copied into a new
	 * LocalSmsMeta, and the results replace the current rows.
	 */
	public void addSearchData(List<Sms> data) {
		if(data != null){
			List<LocalSmsMeta> smsData = new ArrayList<LocalSmsMeta>();
			for(int i=0;i<data.size();i++){
				Sms s = data.get(i);
				LocalSmsMeta meta = new LocalSmsMeta();
				meta.setId(s.getId());
				meta.setContent(s.getContent());
				meta.setReceiver(s.getReceiver());
				meta.setSender(s.getSender());
				meta.setSenderId(s.getSenderId());
				meta.setStudentId(s.getStudentId());
				meta.setTimestamp(s.getTimestamp());
				meta.setType(s.getType());
				smsData.add(meta);
			}
			mData.clear();
			mData.addAll(smsData);

			this.notifyDataSetChanged();
		}else{
			mData.clear();
			this.notifyDataSetChanged();
		}
	}
	public void clear() {
		mData.clear();

		this.notifyDataSetChanged();
	}

	public long getLastSmsId() {
		int size = mData.size();
		// Returns 0 for an empty list, so an empty list cannot be told apart from a last row whose
		// id is 0.
		return size > 0 ? mData.get(size - 1).getId() : 0;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public LocalSmsMeta getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder caches the three lookups in the view's tag, so a reused row skips
		// findViewById.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.sms_list_item,
					parent, false);

			holder = new ViewHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.item_name);
			holder.dateView = (TextView) convertView
					.findViewById(R.id.item_date);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.item_content);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		LocalSmsMeta item = getItem(position);
		String name;
		// The receiver is preferred, then the sender. The empty-string fallback clears any name
		// left over in a reused row.
		if (!TextUtils.isEmpty(name = item.getReceiver())) {
			holder.nameView.setText(name);
		} else if (!TextUtils.isEmpty(name = item.getSender())) {
			holder.nameView.setText(name);
		} else {
			holder.nameView.setText("");
		}
		holder.dateView.setText(item.getTimestamp());
		holder.contentView.setText(item.getContent());

		return convertView;
	}

	static class ViewHolder {
		public TextView nameView, dateView, contentView;
	}

}
