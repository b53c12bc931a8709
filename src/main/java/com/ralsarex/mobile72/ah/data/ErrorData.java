/*
 * Wraps an exception in a BaseData so a failure can be passed as a data object; the constructor
 * stores it unchanged.
 */
package com.ralsarex.mobile72.ah.data;

public class ErrorData extends BaseData {

	private static final long serialVersionUID = 3926401401041911327L;
	
	private Exception mException;
	
	public ErrorData(Exception exception) {
		mException = exception;
	}
	
	/**
	 * Get exception encounter error
	 * @return occurred exception
	 */
	public Exception getException() {
		return mException;
	}
}
