/*
 * Generic response wrapper: a numeric code, a value string and a payload of type T.
 */
package com.ralsarex.mobile72.ah.data.clazzwork;

import com.ralsarex.mobile72.ah.data.BaseData;

public class CommonRet<T> extends BaseData {

	private static final long serialVersionUID = 1L;

	public int code;
	public String value;
	public T list;	
}
