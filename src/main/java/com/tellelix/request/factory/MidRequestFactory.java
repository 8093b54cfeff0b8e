package com.tellelix.request.factory;

import com.tellelix.request.IMidRequestBuilder;
import com.tellelix.request.MidAbstractRequestFactory;

/**
 * MidSDK创建请求类工厂，通过反射创建
 */
public class MidRequestFactory extends MidAbstractRequestFactory {
    /**
     * 按请求类名从com.mid.request.impl包中获取一个IMidRequestBuilder
     *
     * @param name 请求类名
     * @return 一个IMidRequestBuilder请求实例
     */
    @Override
    public IMidRequestBuilder getRequest(String name) {
        // The name must be a simple class name inside com.tellelix.request.impl, e.g. "MidToken".
        return getInstance("com.tellelix.request.impl."+name);
    }
}
