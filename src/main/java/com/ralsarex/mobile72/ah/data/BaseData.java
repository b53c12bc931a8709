package com.ralsarex.mobile72.ah.data;

import java.io.Serializable;

/**
 * Common Serializable base for data objects; toString keeps Object's default.
 */
public class BaseData implements Serializable {

	private static final long serialVersionUID = -3315314175507739235L;

	@Override
	public String toString() {
		return super.toString();
	}
}
