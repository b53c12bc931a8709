/*
 * Response shape for a group member list: a code, a value string and the member contacts as a
 * list.
 */
package com.ralsarex.mobile72.ah.data.clazzwork;

import com.ralsarex.mobile72.ah.data.BaseData;

import java.util.List;

public class GroupMemberList extends BaseData {

	private static final long serialVersionUID = 6364983395123469451L;

	public static final int FmlNumTypeBase = 10;

	public int code;
	public String value;
	public List<ClazzWorkContact> list ;
	
}
