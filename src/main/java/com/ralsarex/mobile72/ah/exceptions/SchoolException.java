package com.ralsarex.mobile72.ah.exceptions;

/**
 * A request the server answered with a failure result; desc is the server's description, shown to
 * the user as it is.
 */
public class SchoolException extends Exception {

    private static final long serialVersionUID = 1L;

    private String mDesc;

    public SchoolException(String desc) {
        super(desc);
        mDesc = desc;
    }

    public String getDesc() {
        return mDesc;
    }
}
