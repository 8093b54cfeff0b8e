/*
 * Base for function handlers looked up by name: onEval receives the call's parameters and returns
 * whether it was handled, and eval forwards a named result to MidBaseApi's instance.
 */
package com.tellelix.common;

import com.tellelix.api.MidBaseApi;
import com.tellelix.entity.result.MidResult;

import java.util.Map;

/**
 * Mid 活动接口
 */
public abstract class IMidEval {
    /**
     * 事件回调接口
     */
    public abstract boolean onEval(Map<String, Object> param);

    public final void eval(String functionName, MidResult result) {
        MidBaseApi.getApi().eval(functionName, result);
    }
}
