/*
 * Generic request callback: a result of type R on success, the exception on failure.
 */
package com.tellelix.request;

/**
 * 请求结果回调
 */
public interface IMidRequestHandler<R> {
    void OnSuccess(R result);

    void OnFail(Exception e);
}
