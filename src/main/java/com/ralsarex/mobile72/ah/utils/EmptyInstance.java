/*
 * Shared zero-length arrays for callers that need an empty String or Object array.
 */
package com.ralsarex.mobile72.ah.utils;

public interface EmptyInstance {
	public static final String[] EMPTY_STRINGS = new String[0];
	public static final Object[] EMPTY_ARRAY = new Object[0];
}
