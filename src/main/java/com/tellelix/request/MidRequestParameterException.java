/*
 * Checked exception for request arguments that fail validation; its message gets an "HTTP request
 * error: " prefix.
 */
package com.tellelix.request;

public class MidRequestParameterException extends Exception {
    private static final long serialVersionUID = 9000000000000000001L;
    public MidRequestParameterException() {

    }
    public MidRequestParameterException(String message) {
        super("HTTP request error: " + message);
    }
}
