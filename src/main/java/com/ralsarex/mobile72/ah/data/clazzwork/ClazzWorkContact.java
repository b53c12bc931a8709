/*
 * Contact entry for class work, filled from a database row through CursorHelper, with a selection
 * flag that no parser sets.
 */
package com.ralsarex.mobile72.ah.data.clazzwork;

import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.data.utils.CursorHelper;

public class ClazzWorkContact extends BaseData {

	public long id;
	public long remoteId;
	public String name;
	public String getname(){
		return name;
	} 
	public int role;
	public long userid;
	
	public int type;

	private static final long serialVersionUID = -5139694244929280830L;

	/**
	 * Reads the id, remote_id, name and type columns; role and userid are not read and stay 0.
	 */
	public static ClazzWorkContact fromCursorHelper(CursorHelper helper) {

		ClazzWorkContact model = new ClazzWorkContact();

		model.id = helper.getLong("id");
		model.remoteId = helper.getLong("remote_id");
		model.name = helper.getString("name");
		model.type = helper.getInt("type");

		return model;
	}

	/**
	 * Starts false and changes only through setSelected.
	 */
	private boolean isSelected;

	public boolean isSelected() {

		return isSelected;
	}

	public void setSelected(boolean isSelected) {

		this.isSelected = isSelected;
	}
}
