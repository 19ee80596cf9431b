package com.elradex.adlmagazine;

/**
 * Thrown by WebServiceConnector when the service cannot be read.
 */
public class DALException extends Exception {
    public DALException(String message, Throwable cause) {
        super(message, cause);
    }
}
