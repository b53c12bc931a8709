/*
 * Holds one SMS contact row read through CursorHelper by column name, plus a UI selection flag
 * that the row does not supply. The contact counts as ordered when its order status is 0. toString
 * prints only the first six fields, one per line.
 */
package com.ralsarex.mobile72.ah.data;

import com.ralsarex.mobile72.ah.data.utils.CursorHelper;

public class SmsContact {
	private long id;
	private String name;
	private String province;
	private String telphone;
	private int orderStatus;
	private String orderDes;
	private int is_public;
	private int user_type;
	/**
	 * Selection state for list UI; fromCursorHelper does not set it, so every newly read contact
	 * starts unselected.
	 */
	private boolean isSelected;
	public static SmsContact fromCursorHelper(CursorHelper helper){
		SmsContact smsContact = new SmsContact();
		smsContact.id = helper.getLong("id");
		smsContact.name = helper.getString("name");
		smsContact.province=helper.getString("province");
		smsContact.telphone=helper.getString("telphone");
		// The order_state column feeds orderStatus, and isOrdered treats the value 0 as ordered.
		smsContact.orderStatus=helper.getInt("order_state");
		smsContact.orderDes=helper.getString("order_desc");
		smsContact.is_public=helper.getInt("is_public");
		smsContact.user_type=helper.getInt("user_type");
		return smsContact;
	}
	
	/**
	 * Leaves out is_public, user_type and isSelected, and ends each line with CRLF, so a contact
	 * with id 7 starts with "id:7\r\n".
	 */
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("id:").append(id).append("\r\n");
		sb.append("name:").append(name).append("\r\n");
		sb.append("province:").append(province).append("\r\n");
		sb.append("telphone:").append(telphone).append("\r\n");
		sb.append("orderStatus:").append(orderStatus).append("\r\n");
		sb.append("orderDes:").append(orderDes).append("\r\n");
		return sb.toString();
	}
	
	public boolean isOrdered(){
		return getOrderStatus() == 0;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getOrderDes() {
		return orderDes;
	}
	
	public void setOrderDes(String orderDes) {
		this.orderDes = orderDes;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public int getIs_public() {
		return is_public;
	}

	public void setIs_public(int is_public) {
		this.is_public = is_public;
	}

	public int getUser_type() {
		return user_type;
	}

	public void setUser_type(int user_type) {
		this.user_type = user_type;
	}
}
