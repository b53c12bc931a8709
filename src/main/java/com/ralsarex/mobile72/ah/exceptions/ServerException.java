package com.ralsarex.mobile72.ah.exceptions;

/**
 * The server answered with an HTTP error status.
 */
public class ServerException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServerException(int statusCode, String responseString) {
        super("server error, status " + statusCode + ": " + responseString);
    }
}
