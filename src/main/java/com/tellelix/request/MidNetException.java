/*
 * Checked exception for a reply whose HTTP status is not 200, with that status in its message.
 */
package com.tellelix.request;

public class MidNetException extends Exception {
    private static final long serialVersionUID = 9000000000000000001L;
    public MidNetException() {

    }
    public MidNetException(int status) {
        super("HTTP request error: status=" + status);
    }
}
