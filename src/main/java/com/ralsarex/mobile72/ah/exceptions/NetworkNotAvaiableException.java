package com.ralsarex.mobile72.ah.exceptions;

/**
 * No network is connected, so the request was not sent.
 */
public class NetworkNotAvaiableException extends Exception {

    private static final long serialVersionUID = 1L;

    public NetworkNotAvaiableException() {
        super("network not available");
    }
}
