/*
 * Exception with a fixed message that MidResponseHandler passes to onFail when a host cannot be
 * resolved.
 */
package com.tellelix.request.requests;

public class MidNetworkUnavailableException extends Exception{
    private static final long serialVersionUID = 9000000000000000011L;

    public MidNetworkUnavailableException() {
        super("当前网络不可用");
    }
}
