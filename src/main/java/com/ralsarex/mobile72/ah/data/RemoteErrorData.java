/*
 * An ErrorData for remote calls that carries either an exception or an integer error type, with
 * ERROR_NETWORK as the one named type.
 */
package com.ralsarex.mobile72.ah.data;

public class RemoteErrorData extends ErrorData {

    private static final long serialVersionUID = 8210549516392211676L;

    public static final int ERROR_NETWORK = 1;

    /**
     * Stays 0 when the object is built from an exception.
     */
    private int mErrorType = 0;

    public RemoteErrorData(final Exception exception) {
        super(exception);
    }

    public RemoteErrorData(final int errorType) {
        super(null);
        mErrorType = errorType;
    }

    public int getErrorType() {
        return mErrorType;
    }

    public void setErrorType(final int errorType) {
        mErrorType = errorType;
    }
}
