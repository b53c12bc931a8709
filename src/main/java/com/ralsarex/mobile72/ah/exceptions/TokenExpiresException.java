package com.ralsarex.mobile72.ah.exceptions;

/**
 * The server no longer accepts the access token; the user has to log in again. Not a
 * SchoolException, so onRequestFail reaches onTokenExpires for it.
 */
public class TokenExpiresException extends Exception {

    private static final long serialVersionUID = 1L;

    public TokenExpiresException() {
        super("access token expires");
    }
}
