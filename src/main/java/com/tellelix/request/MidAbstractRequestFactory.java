/*
 * Caches request builders created by reflection from a full class name, and declares getRequest
 * for subclasses that map a short name to such a class name. Each class name is instantiated once
 * when creation succeeds, and later calls return the cached builder.
 */
package com.tellelix.request;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 屏蔽创建实例的抽象管理类
 */

public abstract class MidAbstractRequestFactory {
    /**
     * 用于存放已经通过反射创建的实例,以后再创建就不能继续使用反射创建.
     */
    private static final Map<String, IMidRequestBuilder> instances = new HashMap<>();
    /**
     * 异常日志Tag
     */
    private static final String LOG_TAG = "MidRequestFactory";
    /**
     * 从缓存或者用反射创建一个IMidRequestBuilder对象并返回
     *
     * @param className 子类的完全名称
     * @return 一个IMidRequestBuilder类型的实例
     */
    public static IMidRequestBuilder getInstance(String className) {
        // A failed creation stores nothing, so a later call with the same name tries reflection
        // again, and the method returns null for that call. The class needs a public no-argument
        // constructor for newInstance to succeed.
        IMidRequestBuilder store = instances.get(className);
        if (store == null) {
            try {
                store = (IMidRequestBuilder) Class.forName(className).newInstance();
                instances.put(className, store);
            } catch (IllegalAccessException | InstantiationException e) {
                e.printStackTrace();
                Log.e(LOG_TAG, "创建RequestBuilder<" + className + ">失败," + e.toString());
            } catch (ClassNotFoundException e) {
                Log.e(LOG_TAG, "创建RequestBuilder<" + className + ">失败," + e.toString());
            }
        }
        return store;
    }

    /**
     * 通过传进来的类的名称,获取一个该类的实例.
     *
     * @param name 类名称
     * @return 一个IMidRequestBuilder类型的实例
     */
    abstract public IMidRequestBuilder getRequest(String name);
}
