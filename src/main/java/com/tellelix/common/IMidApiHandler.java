/*
 * A single-method callback that hands one result of type T back to the caller.
 */
package com.tellelix.common;

/**
 * 接口结果回调
 */
public interface IMidApiHandler<T> {
    void onResult(T result);
}
